/*
 * Describes one category mapped from JSON by Gson, is Serializable, and uses defaults for any keys
 * the JSON omits.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * pic is the only nullable field; the others fall back to zero, false or an empty string.
 */
data class CategoryBean(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("pic")

    var pic: String? = null,
    @SerializedName("iconSrc")

    var iconSrc: Int = 0,
    @SerializedName("isLocalSrc")

    var isLocalSrc: Boolean = false,
    @SerializedName("category_name")

    var category_name: String = "",
    @SerializedName("module_type")

    var module_type: Int = 0,
):
    Serializable {
}
