/*
 * Serializable data holder whose "id" field Gson fills from JSON, defaulting to empty.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MsgListBean(
    @SerializedName("id")
    val id: String = "",
) : Serializable
