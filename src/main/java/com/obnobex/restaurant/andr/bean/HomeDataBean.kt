/*
 * Maps one shop record from JSON through Gson, where each @SerializedName fixes the key, with its
 * goods nested as Goods objects; both classes are Serializable so a whole record can go through
 * Java serialization.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates stay strings; goods is a var, so the list can be swapped after parsing.
 */
data class HomeDataBean(
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("is_hot")
    val is_hot: Int,
    @SerializedName("module_type")
    val module_type: Int,
    @SerializedName("shop_name")
    val shop_name: String,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("area_id")
    val area_id: Int,
    @SerializedName("area_name")
    val area_name: String?,
    @SerializedName("cate_name")
    val cate_name: String?,
    @SerializedName("score")
    val score: Float,
    @SerializedName("shop_id")
    val shop_id: Int,
    @SerializedName("sale_num")
    val sale_num: Int,
    @SerializedName("goods")
    var goods: List<Goods>?
) : Serializable{
    /**
     * Needs Serializable, since serializing a record writes each Goods in its list.
     */
    data class Goods(
        @SerializedName("goods_name")
        val goods_name: String,
        @SerializedName("good_id")
        val good_id: Int,
        @SerializedName("shop_id")
        var shop_id: Int,
        @SerializedName("pic")
        val pic: String?
    ):Serializable
}
