/*
 * Logs the outcome of JPush alias operations. A fixed marker line is written on each callback,
 * then the alias itself when the result carries one; a null alias is skipped and nothing more is
 * logged.
 */
package com.obnobex.restaurant.andr.receiver

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.orhanobut.logger.Logger

class MyJPushMessageReceiver: JPushMessageReceiver() {

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        Logger.i("----MyJPushMessageReceiver---")

          val alias: String? = jPushMessage.alias

        alias?.run {
            Logger.i(alias)
        }
    }

}
