package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One goods row of the goods search results. longitude and latitude are those of its shop.
 */
data class GoodsListBean(
    @SerializedName("shop_id")
    val shop_id: Int,
    @SerializedName("good_id")
    val good_id: Int,
    @SerializedName("pic")
    val pic: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("score")
    val score: Float,
    @SerializedName("price")
    val price: String,
    @SerializedName("month_sale")
    val month_sale: Int,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("desc")
    val desc: String
) : Serializable
