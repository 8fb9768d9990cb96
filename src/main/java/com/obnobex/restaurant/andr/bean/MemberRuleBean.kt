/*
 * Holds one member rule parsed from JSON by Gson; since every field has a default, missing keys
 * keep 0 or empty strings.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MemberRuleBean(
    @SerializedName("id")
    val id: Int=0,
    @SerializedName("name")
    val name: String="",
    @SerializedName("rule")
    val rule: String="",
    @SerializedName("create_time")
    val create_time: String="",
    @SerializedName("update_time")
    val update_time: String=""
) : Serializable
