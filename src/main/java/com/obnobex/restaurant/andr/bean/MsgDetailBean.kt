/*
 * Gson reads the JSON "id" key into a Serializable holder, with an empty default.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MsgDetailBean(
    @SerializedName("id")
    val id: String = "",
) : Serializable
