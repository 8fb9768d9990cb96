/*
 * Holds a push message parsed from JSON by Gson; only url may be null, and title alone is var, so
 * it can be changed after parsing.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PushMsgBean(
    @SerializedName("module_type") val module_type: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("id") val id: Int,
    @SerializedName("id2") val id2: Int,
    @SerializedName("url") val url: String?,
    @SerializedName("title") var title: String
) : Serializable
