/*
 * Carries the id of a newly created order, read from "order_id".
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreateOrderResultBean
    (
    @SerializedName("order_id")
    val order_id: Int = 0
) : Serializable
