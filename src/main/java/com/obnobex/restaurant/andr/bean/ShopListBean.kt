package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One shop row of the shop lists (search, category, food home, "you may like"). id is the shop id.
 * is_open 0 means open within start_time..end_time ("HH:mm"); any other value means closed.
 * is_hot 1 shows the fire icon, 2 the recommend icon.
 */
data class ShopListBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("pic")
    val pic: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("score")
    val score: Float,
    @SerializedName("month_sale")
    val month_sale: Int,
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
    @SerializedName("area_name")
    val area_name: String?,
    @SerializedName("cate_name")
    val cate_name: String?,
    @SerializedName("is_hot")
    val is_hot: Int,
    @SerializedName("desc")
    val desc: String
) : Serializable
