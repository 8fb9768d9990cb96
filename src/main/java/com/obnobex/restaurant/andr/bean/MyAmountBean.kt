/*
 * Gson fills these amount and card fields from the JSON keys named in each annotation. Since every
 * field has a default, a missing key leaves 0 or an empty string.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyAmountBean(
    @SerializedName("vip_type")
    val vip_type: Int = 0,
    @SerializedName("month_ammount_record")
    val month_ammount_record: String = "", //月结算金额
    @SerializedName("ammount")
    val ammount: String = "", //金额
    @SerializedName("vip_card")
    val vip_card: String = "", //会员卡
) : Serializable
