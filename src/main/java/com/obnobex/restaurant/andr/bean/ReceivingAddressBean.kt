package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A saved delivery address. Serializable because it travels in intent extras. sex 1 is sir, 2
 * lady; is_default 1 marks the default address. longitude and latitude are decimal text.
 */
data class ReceivingAddressBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("username")
    val username: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("detail_address")
    val detail_address: String,
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("sex")
    val sex: Int,
    @SerializedName("is_default")
    val is_default: Int
) : Serializable
