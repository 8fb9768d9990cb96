/*
 * Holds one cart entry mapped from JSON by Gson; price is kept as a String, so any arithmetic on
 * it needs parsing first.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartGoodsListBean(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")

    var name: String = "",
    @SerializedName("price")

    var price: String = "",
    @SerializedName("count")

    var count: Int = 0,
):Serializable{

}
