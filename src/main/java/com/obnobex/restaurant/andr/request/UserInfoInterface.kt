/*
 * Wraps the user-account endpoints of APIStores.UserInfoService as calls that return nothing and
 * deliver their results through a BaseSubscriber supplied by the caller. Every method follows the
 * same path: get a UserInfoService from the RetrofitClient instance, call one endpoint with the
 * request params, compose the stream with RxHelper.handleResult using the activity's
 * lifecycleSubject, then subscribe. Endpoints tied to an existing session pass the params through
 * setToken() first, while login, register, password recovery, rules, OAuth and bind send them as
 * given. Callers must pass a Context that is a BaseActivity.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.EditUserInfoBean
import com.obnobex.restaurant.andr.bean.MemberRuleBean
import com.obnobex.restaurant.andr.bean.MyAmountBean
import com.obnobex.restaurant.andr.carrier.CarrierConsumptionDetailList
import com.obnobex.restaurant.andr.param.ReqParamsAppOauth
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.param.ReqParamsEditPw
import com.obnobex.restaurant.andr.param.ReqParamsEditUserInfo
import com.obnobex.restaurant.andr.param.ReqParamsFindPw
import com.obnobex.restaurant.andr.param.ReqParamsLogin
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsRegister
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.utils.setToken

/**
 * Holds no state of its own; each call asks RetrofitClient for a UserInfoService through create
 * rather than keeping one.
 */
object UserInfoInterface {
    /**
     * Credentials go out unchanged, with no setToken(), and a UserInfo reaches the subscriber on
     * success.
     */
    fun login(context: Context, reqParams: ReqParamsLogin, subscriber: BaseSubscriber<UserInfo>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .login(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun logout(context: Context, reqParams: ReqParamsCheckToken, subscriber: BaseSubscriber<Any>) {
        // Session-bound call: params go through setToken() before sending, unlike login and
        // register.
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .logout(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun register(context: Context, reqParams: ReqParamsRegister, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .register(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun editPw(context: Context, reqParams: ReqParamsEditPw, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .editPw(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun findPW(context: Context, reqParams: ReqParamsFindPw, subscriber: BaseSubscriber<Any>) {
        // Sent as given, without setToken(), like login and register.
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .findPW(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * The edited fields come back as EditUserInfoBean rather than UserInfo.
     */
    fun editUserInfo(context: Context, reqParams: ReqParamsEditUserInfo, subscriber: BaseSubscriber<EditUserInfoBean>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .editUserInfo(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun userCenter(context: Context, reqParams: ReqParamsCheckToken, subscriber: BaseSubscriber<UserInfo>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .userCenter(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Rule lookup also skips setToken().
     */
    fun rules(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<MemberRuleBean>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .rules(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Paged consumption history: the paging fields come from ReqParamsPaging, and the list arrives
     * as CarrierConsumptionDetailList.
     */
    fun record(context: Context, reqParams: ReqParamsPaging, subscriber: BaseSubscriber<CarrierConsumptionDetailList>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .record(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun myAmount(context: Context, reqParams: ReqParamsCheckToken, subscriber: BaseSubscriber<MyAmountBean>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .myAmount(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * OAuth sign-in returns UserInfo like login and is sent without setToken().
     */
    fun appOauth(context: Context, reqParams: ReqParamsAppOauth, subscriber: BaseSubscriber<UserInfo>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .appOauth(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Takes the same ReqParamsRegister as register but yields UserInfo instead of Any, and
     * likewise skips setToken().
     */
    fun bind(context: Context, reqParams: ReqParamsRegister, subscriber: BaseSubscriber<UserInfo>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .bind(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }
}
