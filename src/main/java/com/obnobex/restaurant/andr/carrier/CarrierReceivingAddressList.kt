/*
 * Gson fills list from the JSON "list" array with ReceivingAddressBean items; the class extends
 * BaseCarrierList.
 */
package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean

data class CarrierReceivingAddressList(
    @SerializedName("list")
    val list: List<ReceivingAddressBean>
) : BaseCarrierList()
