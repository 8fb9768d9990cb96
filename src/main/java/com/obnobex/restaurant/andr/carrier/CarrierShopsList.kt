/*
 * Gson fills list from the JSON "list" array with ShopListBean items, extending BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.ShopListBean

data class CarrierShopsList(
    @SerializedName("list")
    val list: List<ShopListBean>
) : BaseCarrierList()
