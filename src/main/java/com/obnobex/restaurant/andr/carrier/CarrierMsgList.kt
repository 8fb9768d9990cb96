/*
 * Gson fills list from the JSON "list" array with MsgListBean items, extending BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.MsgListBean

data class CarrierMsgList(
    @SerializedName("list")
    val list: List<MsgListBean>
) : BaseCarrierList()
