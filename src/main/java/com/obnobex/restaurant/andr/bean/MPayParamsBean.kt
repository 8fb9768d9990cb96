/*
 * Carries payment parameters to and from JSON through Gson; every field defaults to an empty
 * string, so keys missing from the input stay empty.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Property names can differ from keys, e.g. mercId maps to merchId.
 */
data class MPayParamsBean(
    @SerializedName("orderAmt")
    val orderAmt: String ="",
    @SerializedName("merchId")
    val mercId: String ="",
    @SerializedName("merchKey")
    val mercKey: String ="",
    @SerializedName("GoodsDetail")
    val goodsDetail: String ="",
    @SerializedName("outOrderNo")
    val outOrderNo: String ="",
    @SerializedName("remark")
    val remark: String ="",
    @SerializedName("notifyUrl")
    val notifyUrl: String ="",
    @SerializedName("payType")
    var payType: String =""
) : Serializable
