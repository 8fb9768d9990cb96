/*
 * Applies one WebView setup: JavaScript and DOM and database storage on, zoom allowed without
 * on-screen controls, pages fitted to screen width, geolocation backed by a private app directory,
 * and a cache mode picked from connectivity at the moment of the call.
 */
package com.obnobex.restaurant.andr.utils

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings

import com.evrinex.plugin.request.util.NetUtil

object WebUtil {

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebSettings(context: Context, settings: WebSettings) {
        settings.javaScriptEnabled = true
        // 使得图片适应屏幕宽度
        settings.useWideViewPort = true
        // Together with useWideViewPort, this opens the page zoomed out to fit its content width.
        settings.loadWithOverviewMode = true
        //设置web视图支持缩放
        settings.setSupportZoom(true)
        //设置内嵌缩放控制
        settings.builtInZoomControls = false
        //设置自定义缩放控制
        settings.displayZoomControls = false
        //设置是否允许JS打开新窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        // 加载图片
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // WebStorage
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // 设置地理定为

        settings.setGeolocationEnabled(true)
        // getDir creates the private directory if it is absent.
        val appCacheDir = context.applicationContext.getDir("database",
                Context.MODE_PRIVATE)
        settings.setGeolocationDatabasePath(appCacheDir.path)
        // 设置缓存模式
        if (NetUtil.isNetworkConnected(context)) {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            settings.cacheMode = WebSettings.LOAD_CACHE_ONLY // 无网络时仅从缓存加载
        }
    }
}
