/*
 * Wraps the app-level HTTP calls. Each function creates AppBaseService from the shared
 * RetrofitClient, invokes one endpoint, composes RxHelper.handleResult with the calling activity's
 * lifecycleSubject and subscribes the caller's subscriber, so results arrive only through that
 * subscriber. The context must be a BaseActivity, or the cast throws ClassCastException after the
 * request observable is built but before it is subscribed. The four address calls pass their
 * params through setToken() first, while appInit, sendVerifyCode and getVersion send them
 * unchanged.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.bean.VersionBean
import com.obnobex.restaurant.andr.carrier.CarrierReceivingAddressList
import com.obnobex.restaurant.andr.param.ReqParamsChangeAddress
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.param.ReqParamsDelAddress
import com.obnobex.restaurant.andr.param.ReqParamsGetAddress
import com.obnobex.restaurant.andr.param.ReqParamsSendVerifyCode
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.APIStores.AppBaseService
import com.obnobex.restaurant.andr.utils.setToken

object AppInitInterface {

    /**
     * Sends the init request with the params as given; the subscriber receives a VersionBean, the
     * same type getVersion delivers.
     */
    fun appInit(
        context: Context,
        reqParams: ReqParamsSpecial,
        subscriber: BaseSubscriber<VersionBean>
    ) {
        val observable =
            RetrofitClient.getInstance().create(AppBaseService::class.java).appInit(reqParams)
        // The cast to BaseActivity is needed to reach lifecycleSubject, which handleResult takes
        // to build the transformer applied before subscribing.
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 发送手机验证码
     */
    fun sendVerifyCode(
        context: Context,
        reqParams: ReqParamsSendVerifyCode,
        subscriber: BaseSubscriber<Any>
    ) {
        // No setToken() here, unlike the address calls, so the params go out exactly as the caller
        // built them.
        val observable = RetrofitClient.getInstance().create(AppBaseService::class.java)
            .sendVerifyCode(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 用户收货地址
     */
    fun getAddress(
        context: Context,
        reqParams: ReqParamsGetAddress,
        subscriber: BaseSubscriber<CarrierReceivingAddressList>
    ) {
        // getAddress delivers a CarrierReceivingAddressList, while getDefaultAddress below
        // delivers a single ReceivingAddressBean.
        val observable =
            RetrofitClient.getInstance().create(AppBaseService::class.java)
                .getAddress(reqParams.setToken())
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 用户收货地址
     */
    fun getDefaultAddress(
        context: Context,
        reqParams: ReqParamsCheckToken,
        subscriber: BaseSubscriber<ReceivingAddressBean>
    ) {
        val observable =
            RetrofitClient.getInstance().create(AppBaseService::class.java)
                .getDefaultAddress(reqParams.setToken())
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 用户收货地址
     */
    fun changeAddress(
        context: Context,
        reqParams: ReqParamsChangeAddress,
        subscriber: BaseSubscriber<Any>
    ) {
        // Change and delete are typed as Any, so their subscribers get no typed response body.
        val observable =
            RetrofitClient.getInstance().create(AppBaseService::class.java)
                .changeAddress(reqParams.setToken())
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 删除地址
     */
    fun delAddress(
        context: Context,
        reqParams: ReqParamsDelAddress,
        subscriber: BaseSubscriber<Any>
    ) {
        val observable =
            RetrofitClient.getInstance().create(AppBaseService::class.java)
                .delAddress(reqParams.setToken())
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * 请求app最新版本
     */
    fun getVersion(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<VersionBean>) {
        // Same request shape as appInit, sent to the version endpoint with unchanged params.
        val observable = RetrofitClient.getInstance().create(AppBaseService::class.java).getVersion(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

}
