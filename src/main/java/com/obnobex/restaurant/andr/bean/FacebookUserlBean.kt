package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName

/**
 * The Facebook user map that the sign-in platform hands back, read through Gson. The avatar
 * address sits at picture.data.url.
 */
data class FacebookUserlBean(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("picture")
    val picture: Picture?,
    @SerializedName("gender")
    val gender: String?
) {
    data class Picture(
        @SerializedName("data")
        val data: Data?
    )

    data class Data(
        @SerializedName("url")
        val url: String?
    )
}
