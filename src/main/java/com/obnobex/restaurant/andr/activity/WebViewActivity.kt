/*
 * Shows a web page whose URL and title come from the launching intent's extras, each falling back
 * to a built-in default when missing. initData must run before initWidget, because initWidget
 * reads mTitle and mUrl to fill the title bar and start loading. CustomWebViewClient drives a
 * shared progress animation and turns tel:, sms: and valid mailto: links into device actions
 * instead of loading them. Page script can close the screen through JSInterface, setting RESULT_OK
 * on success.
 */
package com.obnobex.restaurant.andr.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.RegexUtils
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.call
import com.obnobex.restaurant.andr.utils.sendSms
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.utils.WebUtil
import kotlinx.android.synthetic.main.activity_webview.*
import kotlinx.android.synthetic.main.layout_title_bar.*

class WebViewActivity : BaseActivity() {
    companion object {
        val URL = "url"
        val TITLE = "title"
    }

    private var mUrl: String? = null
    private var mDefaultUrl = "https://pay.example/api/v2/paySuccess?status=0000&transID=055ec65c-3ebb-4733-8f21-eab1e10e0cc8&orderID=2019051618390532100000000&processorID=660057&digest=1a9f3e20e900da9e45b13d695e59b9ca"

    private var mTitle: String? = null

    // Receives the animator built in initWidget, so each page start restarts the same animation
    // that writes to the progress bar; each page finish hides the bar.
    class CustomWebViewClient(val valueAnimator: ValueAnimator, val activity: BaseActivity) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        activity.web_progress_bar.visible(true)
        valueAnimator.start()
    }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            activity.web_progress_bar.visible(false)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()

            url?.let {
                // Example: "tel:+86 138 0000" loses its prefix and spaces, giving "+861380000";
                // returning true stops the WebView from loading the link itself.
                if (it.startsWith("tel:")) {
                    //跳转手机
                    var phoneNumber = it.replace("tel:", "")
                    phoneNumber = phoneNumber.replace(" ", "")
                    phoneNumber = phoneNumber.trim()
                    activity.call(phoneNumber = phoneNumber)
                    return true
                } else if (it.startsWith("sms:")) {
                    //发送短信
                    var phoneNumber = it.replace("sms:", "")
                    // Only the prefix is removed here, so any spaces in the number reach the SMS
                    // helper unchanged.
                    activity.sendSms(phoneNumber = phoneNumber)
                    return true
                } else {
                    // A link that is not mailto: gets an empty address, fails the email check and
                    // falls through to the default handling; a valid one is sent as ACTION_SENDTO
                    // with the full original URI.
                    var email = if (it.startsWith("mailto:")) it.replace("mailto:", "") else ""
                    if (RegexUtils.isEmail(email)) {
                        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(it)))
                        return true
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }


    override fun setRootView() {
        setContentView(R.layout.activity_webview)
    }

    override fun initData() {
        super.initData()

        val bundle = intent.extras

        bundle?.let {
            mUrl = it.getString(URL)
            mTitle = it.getString(TITLE)
        }

        if (mUrl == null) {
            mUrl = mDefaultUrl
        }

        if (mTitle == null) {
            mTitle = "Html交互测试"
        }

    }

    override fun initWidget() {
        super.initWidget()

        tvTitle.text = mTitle
        WebUtil.initWebSettings(context, web_view.settings)

        // Page script reaches JSInterface under the name "jsInterface", so that name must match
        // the page's calls.
        web_view.addJavascriptInterface(JSInterface(), "jsInterface")

        // Values run from 0 to 90 over 1000 ms and are scaled by 10, so 45 sets progress to 450
        // and the bar reaches 900 at most.
        val valueAnimator = ValueAnimator.ofInt(0, 90)
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int
            web_progress_bar.progress = currentValue * 10
        }

        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        web_view.webViewClient = CustomWebViewClient(valueAnimator, activity as BaseActivity)

        web_view.loadUrl(mUrl)

        img_message.visible(false)
    }

    // WebView calls these methods off the main thread, so each one posts setResult and finish
    // through runOnUiThread.
    inner class JSInterface {
        @JavascriptInterface
        fun onSuccess(orderId: Int = 0) {
            Log.i("jsResult", "onSuccess_$orderId")
            runOnUiThread {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        @JavascriptInterface
        fun onCancel(orderId: Int = 0) {
            Log.i("jsResult", "onCancel_$orderId")
            runOnUiThread {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        web_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        web_view.onResume()
    }

    // Blanks the page and detaches both clients before destroy, so no further page callbacks reach
    // this activity.
    override fun onDestroy() {
        super.onDestroy()
        if (web_view != null) {
            web_view.clearHistory()
            web_view.loadUrl("about:blank")
            web_view.stopLoading()
            web_view.webChromeClient = null
            web_view.webViewClient = null
            web_view.destroy()
        }
    }
}
