package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One banner page, on the home page and on the food home page. type 1 opens a goods (id_url is the
 * goods id, shop_id its shop), 2 a shop (id_url is the shop id), 3 a web page (id_url is the
 * address, title its title).
 */
data class CarouselBean(
    @SerializedName("pic")
    val pic: String?,
    @SerializedName("type")
    val type: Int,
    @SerializedName("shop_id")
    val shop_id: Int,
    @SerializedName("id_url")
    val id_url: String,
    @SerializedName("title")
    val title: String
) : Serializable
