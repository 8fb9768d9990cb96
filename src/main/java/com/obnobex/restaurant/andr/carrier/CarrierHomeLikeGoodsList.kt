/*
 * Gson fills list from the "list" array with ShopListBean items, the element type CarrierShopsList
 * also uses.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.ShopListBean

data class CarrierHomeLikeGoodsList(
    @SerializedName("list")
    val list: List<ShopListBean>
) : BaseCarrierList()
