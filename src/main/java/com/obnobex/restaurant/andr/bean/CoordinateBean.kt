package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates stay as strings; absent keys deserialize to empty strings.
 */
data class CoordinateBean(
    /**
     * id holds the longitude ("lng"), img holds the latitude ("lat").
     */
    @SerializedName("lng")
    val id: String = "",
    @SerializedName("lat")
    val img: String = "",

    ) : Serializable
