/*
 * Holds one order row read from JSON by Gson, each field bound by @SerializedName to its key, and
 * is Serializable so a whole order can be passed on by Java serialization.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * status, pay_type and pay_status default to 0 when built in code; pay_status alone is var, so a
 * payment result can be written back into an existing order.
 */
data class OrderListBean(
    @SerializedName("id") val id: Int,
    @SerializedName("order_number") val order_number: String,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("pay_type") val pay_type: Int = 0,
    @SerializedName("pay_status") var pay_status: Int = 0,
    @SerializedName("desc") val desc: String,
    @SerializedName("ammount") val ammount: String,
    @SerializedName("create_time") val create_time: String,
    @SerializedName("shop_id") val shop_id: Int,
    @SerializedName("shop_name") val shop_name: String,
    @SerializedName("good_pic") val good_pic: String,
    @SerializedName("is_evaluate") val is_evaluate: Int
) : Serializable
