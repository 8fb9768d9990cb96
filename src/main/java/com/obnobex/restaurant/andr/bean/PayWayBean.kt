/*
 * Describes one payment option as an icon, a name, a Flag for the kind of payment, and enabled and
 * selected switches, all mutable with defaults so it can be built without arguments.
 */
package com.obnobex.restaurant.andr.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PayWayBean(
    @SerializedName("iconRes") var iconRes: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("flag") var flag: Flag = Flag.MEMBER_PAY,//用于判断是哪种方式支付
    @SerializedName("isEnable") var isEnable: Boolean = false,//用于判断支付是否可用
    @SerializedName("isSelected") var isSelected: Boolean = false,
    @SerializedName("ammount") var ammount: String? = null
) : Serializable {
    //用于判断支付方式
    enum class Flag(val v: Int) : Serializable {
        MEMBER_PAY(0),
        WE_CHAT(1),
        ALI_PAY(2),
        OFF_LINE(3),
        PI_PAY(4),
        M_PAY(5);

        companion object {
            /**
             * Maps an int code back to its Flag by the same numbers each constant holds in v; any
             * code outside 0 to 5 falls back to MEMBER_PAY, so getName(9) and getName(0) both give
             * MEMBER_PAY.
             */
            fun getName(i: Int): Flag {
                return when (i) {
                    0 -> MEMBER_PAY
                    1 -> WE_CHAT
                    2 -> ALI_PAY
                    3 -> OFF_LINE
                    4 -> PI_PAY
                    5 -> M_PAY
                    else -> MEMBER_PAY
                }
            }
        }
    }
}
