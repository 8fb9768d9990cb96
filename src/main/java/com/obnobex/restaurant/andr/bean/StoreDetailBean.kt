package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Shop page header and shop tab. is_open 1 means closed; otherwise start_time..end_time ("HH:mm")
 * decide. distance is the delivery radius in km, read back with getFloat, so it stays a Float.
 * Java reads is_open through is_open(), the getter Kotlin gives this name.
 */
data class StoreDetailBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("score")
    val score: Float,
    @SerializedName("sales_num")
    val sales_num: Int,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("is_open")
    val is_open: Int,
    @SerializedName("start_time")
    val start_time: String,
    @SerializedName("end_time")
    val end_time: String,
    @SerializedName("distance")
    val distance: Float,
    @SerializedName("tels")
    val tels: List<String>,
    @SerializedName("address")
    val address: String,
    @SerializedName("environment_thumbs")
    val environment_thumbs: List<String>
) : Serializable
