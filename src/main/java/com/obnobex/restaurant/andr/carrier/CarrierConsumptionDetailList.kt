/*
 * Gson fills list from the JSON "list" array with ConsumptionDetailListBean items; the class
 * extends BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.ConsumptionDetailListBean

data class CarrierConsumptionDetailList(
    @SerializedName("list")
    val list: List<ConsumptionDetailListBean>
) : BaseCarrierList()
