/*
 * Handles JPush broadcasts by dispatching on the intent action, and most branches only log what
 * arrived. Before any branch runs, printBundle walks the extras to build a log string. As a side
 * effect, it stores the notification title and the PushMsgBean parsed from the extra JSON into
 * fields. Only the notification-opened branch acts on that state: it navigates inside a foreground
 * app, or it launches the app and caches the bean.
 */
package com.obnobex.restaurant.andr.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.bean.PushMsgBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.utils.notifyTurnTo

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {

    private val TAG: String = "JIGUANG"
    /**
     * Parsed from the cn.jpush.android.EXTRA JSON by printBundle; keeps its previous value (null
     * on a new instance) when that extra is absent, empty or fails to parse.
     */
    private var pmb: PushMsgBean? = null
    /**
     * Notification title captured by printBundle and copied into pmb when a notification is
     * opened; stays empty when the bundle has no title key.
     */
    private var title: String = ""

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG,"MyReceiver")
        // Every exception, including the !! failures below, is caught and logged at the end, so
        // a malformed broadcast ends without a crash.
        try {
            val bundle = intent?.extras
            // Without extras there is nothing to log or parse, so the broadcast is ignored.
            if(intent == null || bundle==null)
                return
            // printBundle must run here, before the branches, because it fills title and pmb,
            // which the notification-opened branch reads.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent?.action + ", extras: " + printBundle(bundle))

            if ("cn.jpush.android.intent.REGISTRATION" == intent?.action) {
                val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                Log.d(TAG, "[MyReceiver] 接收Registration Id : ${regId!!}")

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                Log.d(
                    TAG,
                    "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE")!!
                )
                // processCustomMessage has an empty body, so a custom message is only logged here.
                processCustomMessage(context!!, bundle)

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知")
                val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: $notificationId")
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {//打开通知
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知")
                // Copies the title captured by printBundle into the bean; does nothing when no
                // extra JSON was parsed.
                pmb?.title = this.title
                // In the foreground the app navigates directly; otherwise it is launched and the
                // bean is cached instead.
                if(AppUtils.isAppForeground()) {

                    // If another screen is on top, every activity other than MainActivity is
                    // finished, so navigation starts from MainActivity.
                    if (ActivityUtils.getTopActivity()
                            .componentName.className != "com.obnobex.restaurant.andr.activity.MainActivity"
                    ) {
                        ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    }

                    pmb?.run {
                        // Type 3 also posts REFRESH_ORDER_LIST on the default EventBus before
                        // navigating; for example a bean with type 3 triggers both the event and
                        // notifyTurnTo, while type 1 triggers only notifyTurnTo.
                        if (type == 3) {
                            EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                        }
                        notifyTurnTo(context, type, id, id2, url, title)
                    }
                }else{
                    // Starts the app by its package name and stores the bean on disk under
                    // key_notify_bean; no navigation happens in this branch.
                    AppUtils.launchApp("com.obnobex.restaurant.andr")
                    pmb?.run {
                        CacheDiskUtils.getInstance().put("key_notify_bean", this)
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                Log.d(
                    TAG,
                    "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA")!!
                )
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // Defaults to false when the connection-change extra is missing.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Log.w(TAG, "[MyReceiver]" + intent.action + " connected state change to $connected")
            } else {
                // An intent with no action lands in this branch, since every comparison above
                // fails, and is then reported by the catch block instead of this log line.
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent?.action!!)
            }
        } catch (e: Exception) {
            Log.e(TAG, "[MyReceiver] onReceive failed", e)
        }
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        // Builds a log string with one line per extra, except that the title and extra JSON keys
        // are consumed into fields instead of printed. For example, extras NOTIFICATION_ID=5 and
        // foo=bar give "\nkey:cn.jpush.android.NOTIFICATION_ID, value:5\nkey:foo, value:bar".
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            when (key) {
                "cn.jpush.android.NOTIFICATION_ID" -> sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))

                "cn.jpush.android.CONNECTION_CHANGE" -> sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                "cn.jpush.android.NOTIFICATION_CONTENT_TITLE"->{
                    // A title key holding null throws here, which aborts printBundle and ends
                    // onReceive in its catch.
                    title = bundle.getString(key)!!
                }
                "cn.jpush.android.EXTRA" -> {
                    // Empty or missing extra JSON is skipped, leaving pmb as it was.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i(TAG, "This message has no Extra data")
                        continue
                    }
                    try {
                        val str = bundle.getString("cn.jpush.android.EXTRA")
                        Log.i(TAG,str)
                        // Only JSONException is caught below; any other exception thrown here
                        // propagates to onReceive's catch and stops the remaining keys from being
                        // read.
                        pmb =GsonUtils.getInstance().changeGsonToBean(str, PushMsgBean::class.java)

                    } catch (e: JSONException) {
                        Log.e(TAG, "Get message extra JSON error!")
                    }
                }
                else -> sb.append("\nkey:" + key + ", value:" + bundle[key])
            }
        }
        return sb.toString()
    }


    private fun processCustomMessage(context: Context, bundle: Bundle) {
    }

}
