/*
 * Holds the user profile fields being edited, mapped by Gson under the same key names.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The properties are var so callers can fill them in before sending, and sex defaults to the
 * string "0".
 */
data class EditUserInfoBean(
    @SerializedName("nickname")
    var nickname: String = "",
    @SerializedName("sex")
    var sex: String = "0",
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("email")
    var email: String = "",
) : Serializable
