package com.obnobex.restaurant.andr.carrier

import com.google.gson.annotations.SerializedName

/**
 * Base of the paged list carriers. count is the total number of items over all pages, which the
 * pull views compare with the page size to tell whether more pages follow.
 */
open class BaseCarrierList {
    @SerializedName("count")
    var count: Int = 0
}
