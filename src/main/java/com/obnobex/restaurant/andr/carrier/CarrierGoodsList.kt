/*
 * Gson fills list from the JSON "list" array with GoodsListBean items, extending BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.GoodsListBean

data class CarrierGoodsList(
    @SerializedName("list")
    val list: List<GoodsListBean>
) : BaseCarrierList()
