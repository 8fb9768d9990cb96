package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * symbol is the currency sign put before price and original_price.
 */
data class GoodsDetailBean(
    @SerializedName("pic")
    val pic: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("score")
    val score: Float,
    @SerializedName("month_sale")
    val month_sale: Int,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("original_price")
    val original_price: String,
    @SerializedName("desc")
    val desc: String
) : Serializable
