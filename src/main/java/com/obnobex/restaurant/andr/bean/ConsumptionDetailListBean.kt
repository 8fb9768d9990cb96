/*
 * Holds one consumption record that Gson parses from JSON and that can be passed around as
 * Serializable. Amounts stay as strings, and type and pay_type stay as raw ints.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key "ammount" maps to amount and "desc" maps to ch_desc, so the properties can be
 * renamed freely as long as the annotations are kept.
 */
data class ConsumptionDetailListBean(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("ammount")
    val amount: String = "",
    @SerializedName("now_ammount")
    val now_ammount: String = "",
    @SerializedName("symbol")
    val symbol: String = "",
    @SerializedName("type")
    val type: Int = 0,

    @SerializedName("desc")
    val ch_desc: String = "",
    @SerializedName("create_time")
    val create_time: String = "",
    @SerializedName("shop_name")
    val shop_name: String = "",
    @SerializedName("pay_type")
    val pay_type: Int = 0,
    @SerializedName("order_number")
    val order_number: String = "",

    ) : Serializable
