/*
 * Gson fills list from the JSON "list" array with OrderListBean items, extending BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.OrderListBean

data class CarrierOrderList(
    @SerializedName("list")
    val list: List<OrderListBean>
) : BaseCarrierList()
