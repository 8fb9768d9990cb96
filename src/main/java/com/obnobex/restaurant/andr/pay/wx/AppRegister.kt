/*
 * Broadcast receiver with an empty onReceive, so each broadcast delivered to it is dropped without
 * effect.
 */
package com.obnobex.restaurant.andr.pay.wx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppRegister : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
