/*
 * Fetches the message list and a single message's detail through APIStores.MsgService. Each call
 * builds a new proxy, applies RxHelper.handleResult with the BaseActivity lifecycleSubject and
 * delivers to the given subscriber.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.MsgDetailBean
import com.obnobex.restaurant.andr.carrier.CarrierMsgList
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsSpecial

object MsgInfoInterface {
    /**
     * Paged by ReqParamsPaging, the same params type that HomePageInterface.recommend uses.
     */
    fun msgList(context: Context, reqParams:ReqParamsPaging, subscriber: BaseSubscriber<CarrierMsgList>) {
        RetrofitClient.getInstance().create(APIStores.MsgService::class.java)
                .msgList(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Takes ReqParamsSpecial, not a dedicated detail params type, and yields one MsgDetailBean.
     */
    fun msgDetail(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<MsgDetailBean>) {
        RetrofitClient.getInstance().create(APIStores.MsgService::class.java)
                .msgDetail(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }
}
