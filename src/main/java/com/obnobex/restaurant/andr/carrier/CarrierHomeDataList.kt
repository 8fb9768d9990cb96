/*
 * Gson fills list from the JSON "list" array with HomeDataBean items, extending BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.HomeDataBean

data class CarrierHomeDataList(
    @SerializedName("list")
    val list: List<HomeDataBean>
) : BaseCarrierList()
