package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description  微信登录返回的用户信息
 */
data class WxUserBean(
    @SerializedName("unionid") val unionid: String = "",
    @SerializedName("openid") val openid: String = "",
    @SerializedName("sex") val sex: Int = 0,
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("headimgurl") var headimgurl: String?,
    @SerializedName("language") val language: String = "",
    @SerializedName("country") val country: String = "",
    @SerializedName("province") val province: String = "",
    @SerializedName("city") val city: String = "",
    @SerializedName("token") var token: String = "",
) : Serializable {
}
