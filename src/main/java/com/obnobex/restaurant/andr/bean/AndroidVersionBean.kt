/*
 * Carries one JSON record mapped by Gson, with each property bound to its snake_case key, and is
 * Serializable so it can go through Java serialization.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, which gives Gson a no-argument constructor, so keys absent from
 * the JSON keep these defaults.
 */
data class AndroidVersionBean (

    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("version")

    var version: String = "",
    @SerializedName("desc")

    var desc: String = "",
    @SerializedName("app_path")

    var app_path: String = "https://share.example/download/android/app.apk",
    @SerializedName("create_time")

    var create_time: String = "",
    @SerializedName("update_time")

    var update_time: String = "",
    @SerializedName("type")

    var type: Int = 0,
    @SerializedName("version_code")

    var version_code: Int = 0,
    @SerializedName("is_must")

    var is_must: Int = 0,):
    Serializable {
}
