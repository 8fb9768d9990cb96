/*
 * Holds one order as Gson reads it from JSON, with each field bound to the key in its
 * SerializedName annotation. The order carries a nested address and a list of goods, and every
 * class is Serializable so the whole object graph can go through Java serialization.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only pay_status is var, so it can be changed on a parsed instance. shop_tels and goods have no
 * defaults, so Kotlin callers must pass them.
 */
data class OrderDetailBean(
    @SerializedName("id")val id: Int=0,
    @SerializedName("order_number")val order_number: String="",
    @SerializedName("status")val status: Int=0,
    @SerializedName("pay_type")val pay_type: Int=0,
    @SerializedName("pay_status")var pay_status: Int=0,
    @SerializedName("desc")val desc: String="",
    @SerializedName("ammount")val ammount: String="",
    @SerializedName("create_time")val create_time: String="",
    @SerializedName("remark")val remark: String="",
    @SerializedName("shop_id")val shop_id: String="",
    @SerializedName("shop_name")val shop_name: String="",
    @SerializedName("address")val address: Address= Address(),
    @SerializedName("shop_tels")val shop_tels: List<String>,
    @SerializedName("goods")val goods:List<Goods>
):Serializable{
    /**
     * All-empty strings by default, used as the order's default address.
     */
    data class Address(
        @SerializedName("receiverName")val receiverName: String="",
        @SerializedName("receiverPhone")val receiverPhone: String="",
        @SerializedName("receivingAddress")val receivingAddress: String=""
    ):Serializable

    /**
     * Price stays a string exactly as received.
     */
    data class Goods(@SerializedName("id")val id:Int=0,
                     @SerializedName("name")val name: String="",
                     @SerializedName("img")val img: String="",
                     @SerializedName("price")val price: String="",
                     @SerializedName("num")val num: Int=0,
                     @SerializedName("symbol")val symbol: String=""
    ):Serializable
}
