package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A popular goods on the food home page; a click opens its shop at this goods.
 */
data class ExplosiveGoodsBean(
    @SerializedName("shop_id")
    val shop_id: Int,
    @SerializedName("good_id")
    val good_id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("pic")
    val pic: String?,
    @SerializedName("price")
    val price: String?
) : Serializable
