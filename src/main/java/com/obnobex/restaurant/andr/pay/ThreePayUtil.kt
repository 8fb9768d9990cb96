/*
 * Starts a third-party payment for an order and reports the outcome through IPayCallbackCustom.
 * payRoute picks a handler from the request's pay_type. The mpay handlers post the request through
 * a PayService and subscribe with a BaseSubscriber. From the returned parameter bean they build an
 * MPayRequest, which MpayTask.pay hands to the mpay SDK. The SDK answers in
 * IMpayListener.onMpayResponse, which maps msgCode to success or fail and then releases the task.
 * Every handler casts context to BaseActivity, so callers must pass one.
 */
package com.obnobex.restaurant.andr.pay

import android.app.Activity
import android.content.Context
import android.util.Log

import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.bean.MPayParamsBean
import com.obnobex.restaurant.andr.bean.PayParamsBean
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.param.ReqParamsPay
import com.obnobex.restaurant.andr.request.APIStores

import com.seatel.mpay.bean.MPayRequest
import com.seatel.mpay.bean.MpayResponse
import com.seatel.mpay.sdk.IMpayListener
import com.seatel.mpay.sdk.MpayTask

import java.util.HashMap

import org.jetbrains.anko.startActivityForResult

/**
 * Holds no fields; each call creates its own service proxy and subscriber.
 */
object ThreePayUtil {

    /**
     * M_PAY and ALI_PAY both go through the mpay SDK and differ only in server endpoint and
     * payType string; any other pay_type fails at once without a network call.
     */
    fun payRoute(context: Context, reqParamsPay: ReqParamsPay, callback: IPayCallbackCustom) {
        when (PayWayBean.Flag.getName(reqParamsPay.pay_type)) {
            PayWayBean.Flag.M_PAY -> {
                mPay(context, reqParamsPay, callback)
            }
            PayWayBean.Flag.ALI_PAY -> {
                mPay4Ali(context, reqParamsPay, callback)
            }
            else -> {
                callback.fail("支付类型pay_type不匹配")
            }
        }
    }

    /**
     * m_pay
     */
    private fun mPay(context: Context, reqParamsPay: ReqParamsPay, callback: IPayCallbackCustom) {
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .mPay(reqParamsPay)
        // The cast throws ClassCastException unless context is a BaseActivity; its
        // lifecycleSubject is passed to RxHelper.handleResult.
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<MPayParamsBean>(context, true) {
                // A null body starts no payment and reaches no callback method.
                override fun _onNext(data: MPayParamsBean?) {
                    data?.let {
                        // context is cast again, this time to Activity, for the SDK instance.
                        val mpayTask: MpayTask = MpayTask.getInstance(context as Activity)
                        val request = MPayRequest()
                        // Replaces the server's payType with MPAY before it is copied, so the SDK
                        // receives MPAY whatever the server sent.
                        data.apply { payType = "MPAY" }
                        // Copies the bean's fields into a String map under the key names written
                        // here; the map becomes request.parameter.
                        val parameter = HashMap<String, String>()
                        parameter["orderAmt"] = data.orderAmt
                        parameter["mercId"] = data.mercId
                        parameter["mercKey"] = data.mercKey
                        parameter["goodsDetail"] = data.goodsDetail
                        parameter["outOrderNo"] = data.outOrderNo
                        parameter["remark"] = data.remark
                        parameter["notifyUrl"] = data.notifyUrl
                        parameter["payType"] = data.payType
                        request.parameter = parameter
                        request.listener = object : IMpayListener {
                            override fun onMpayResponse(response: MpayResponse?) {
                                // A null response calls no callback method.
                                response?.let {
                                    //  判断msgCode 为0000，商户订单状态成功，其余为失败
                                    val msgCode = response.msgCode
                                    // Success is decided by whether msgCode contains 0000; any
                                    // other code reports msgInfo through fail.
                                    if (msgCode.contains("0000")) {
                                        callback.success()
                                    } else {
                                        callback.fail(response.msgInfo)
                                    }
                                }
                                // Runs after each SDK answer, whether or not a response object
                                // came with it.
                                mpayTask.release()
                            }
                        }
                        // Only starts the payment; the outcome arrives later in onMpayResponse,
                        // not from this call.
                        mpayTask.pay(request)
                    }
                }

                override fun _onError(code: String, message: String?) {
                    // super._onError runs first; then a non-null message goes to fail(message) and
                    // a null one falls through the elvis to fail(), which sends "fail".
                    super._onError(code, message)
                    message?.let { callback.fail(message) } ?: callback.fail()
                }
            })
    }

    /**
     * m_ali_pay
     */
    private fun mPay4Ali(
        context: Context,
        reqParamsPay: ReqParamsPay,
        callback: IPayCallbackCustom
    ) {
        // Same flow as mPay, but the parameters come from malipay on the server.
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .malipay(reqParamsPay)
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<MPayParamsBean>(context, true) {
                override fun _onNext(data: MPayParamsBean?) {
                    data?.let {
                        val mpayTask: MpayTask = MpayTask.getInstance(context as Activity)
                        val request = MPayRequest()
                        // The ALIPAY tag is what sets this SDK request apart from the one mPay
                        // builds.
                        data.apply { payType = "ALIPAY" }
                        val parameter = HashMap<String, String>()

                        parameter["orderAmt"] = data.orderAmt
                        parameter["mercId"] = data.mercId
                        parameter["mercKey"] = data.mercKey
                        parameter["goodsDetail"] = data.goodsDetail
                        parameter["outOrderNo"] = data.outOrderNo
                        parameter["remark"] = data.remark
                        parameter["notifyUrl"] = data.notifyUrl
                        parameter["payType"] = data.payType
                        request.parameter = parameter
                        request.listener = object : IMpayListener {
                            override fun onMpayResponse(response: MpayResponse?) {
                                response?.let {
                                    //  判断msgCode 为0000，商户订单状态成功，其余为失败
                                    val msgCode = response.msgCode
                                    if (msgCode.contains("0000")) {
                                        callback.success()
                                    } else {
                                        callback.fail(response.msgInfo)
                                    }
                                }
                                // Frees the SDK task once it has answered, as in mPay.
                                mpayTask.release()
                            }
                        }
                        mpayTask.pay(request)
                    }
                }

                override fun _onError(code: String, message: String?) {
                    super._onError(code, message)
                    // A null message falls back to fail(), as in mPay.
                    message?.let { callback.fail(message) } ?: callback.fail()
                }
            })
    }

    /**
     * 支付宝
     */
    private fun aliPayPay(
        context: Context,
        reqParamsPay: ReqParamsPay,
        callback: IPayCallbackCustom
    ) {
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .pay(reqParamsPay)
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<PayParamsBean>(context, true) {
                override fun _onError(code: String, message: String?) {
                    super._onError(code, message)
                    message?.let {
                        callback.fail(message)
                    } ?: callback.fail()
                }

                override fun _onNext(data: PayParamsBean?) {

                }
            })
    }

    /**
     * PI支付
     */
    private fun piPayPay(context: Context, reqParamsPay: ReqParamsPay, callback: IPayCallbackCustom) {
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .piPay(reqParamsPay)
        // Opens WebViewActivity at pay_params and titles it with the PI pay string. The result
        // comes back to the calling activity's onActivityResult with request code 9, so callback
        // is only reached on errors here.
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<PayParamsBean>(context, true) {
                override fun _onNext(data: PayParamsBean?) {
                    data?.let {
                        (context as Activity).startActivityForResult<WebViewActivity>(
                            9,
                            WebViewActivity.URL to data.pay_params,
                            WebViewActivity.TITLE to context.getString(R.string.pay_way_we_pi_pay)
                        )
                    }

                }


                override fun _onError(code: String, message: String?) {
                    // super._onError runs before the callback, as in the mpay handlers.
                    super._onError(code, message)
                    message?.let {
                        callback.fail(message)
                    } ?: callback.fail()
                }

            })
    }


    /**
     * 微信支付
     */
    private fun weChatPay(context: Context, reqParamsPay: ReqParamsPay, requestCode: Int) {
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .pay(reqParamsPay)
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<PayParamsBean>(context, true) {
                override fun _onError(code: String, message: String) {
                    super._onError(code, message)
                    Log.e("info", message)
                    context.showToast(message)
                }

                override fun _onNext(data: PayParamsBean?) {

                }
            })
    }


    /**
     * paypal
     */
    private fun payPalPay(context: Context, reqParamsPay: ReqParamsPay, requestCode: Int) {
        val flowable = RetrofitClient.getInstance().create(APIStores.PayService::class.java)
            .pay(reqParamsPay)
        flowable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(object : BaseSubscriber<PayParamsBean>(context, true) {
                override fun _onError(code: String, message: String) {
                    super._onError(code, message)
                }

                override fun _onNext(data: PayParamsBean?) {
                }
            })
    }
}
