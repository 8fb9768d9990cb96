package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description  用户信息
 */
data class UserBaseBean (
    @SerializedName("unique") val unique : String = "", //唯一编号
    @SerializedName("nickname") val nickname : String = "", //昵称
    @SerializedName("username") val username : String = "", //账号
    @SerializedName("email") val email : String = "", //邮箱
    @SerializedName("mobile") val mobile : String = "", //手机号
    @SerializedName("openid") val openid : String = "", //openid
    @SerializedName("avatar") val avatar : String = "", //头像
    @SerializedName("leader_id") val leader_id : Int = 0, //直属上级ID
    @SerializedName("is_share_member") val is_share_member : Int = 0, //是否为分享成员
    @SerializedName("sex") val sex : Int = 0, //性别
    @SerializedName("status") val status : Int = 0, //状态
    @SerializedName("is_inside") val is_inside : Int = 0, //是否为系统内部用户
    @SerializedName("create_time") val create_time : String = "",
    @SerializedName("update_time") val update_time : String = ""
) : Serializable {
}
