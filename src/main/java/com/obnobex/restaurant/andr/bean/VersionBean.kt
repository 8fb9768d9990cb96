/*
 * Holds the nullable "android" object that Gson parses, left null when that key is absent.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VersionBean(
    @SerializedName("android") val android: AndroidVersionBean? = null
) : Serializable {

}
