/*
 * Sends order requests: listing, detail, receipt confirmation, submission, cancellation, status,
 * remark changes and review submission. Each method creates a service proxy from RetrofitClient
 * and calls the endpoint with the token-stamped params. It then composes RxHelper.handleResult
 * with the activity's lifecycleSubject and subscribes the caller's BaseSubscriber. Seven methods
 * go to APIStores.OrderInfoService; only submitComment goes to APIStores.UserInfoService.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.CreateOrderResultBean
import com.obnobex.restaurant.andr.bean.OrderDetailBean
import com.obnobex.restaurant.andr.carrier.CarrierOrderList
import com.obnobex.restaurant.andr.param.ReqParamsCancelOrder
import com.obnobex.restaurant.andr.param.ReqParamsChangeOrderRemark
import com.obnobex.restaurant.andr.param.ReqParamsConfirmReceipt
import com.obnobex.restaurant.andr.param.ReqParamsEvaluate
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderDetail
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderList
import com.obnobex.restaurant.andr.param.ReqParamsSubmitOrder
import com.obnobex.restaurant.andr.utils.setToken

/**
 * Every call here passes reqParams through setToken first. The context must be a BaseActivity;
 * any other Context makes its cast throw ClassCastException before the request is sent.
 */
object OrderInfoInterface {
    /**
     * Paging or filtering, if any, is carried by ReqParamsGetOrderList; this method only forwards
     * it.
     */
    fun orderList(context: Context, reqParams: ReqParamsGetOrderList, subscriber: BaseSubscriber<CarrierOrderList>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .orderList(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Delivers one OrderDetailBean for the order described by ReqParamsGetOrderDetail.
     */
    fun orderDetail(context: Context, reqParams: ReqParamsGetOrderDetail, subscriber: BaseSubscriber<OrderDetailBean>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .orderDetail(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * confirmReceipt, cancelOrder, orderStatus, changeRemark and submitComment all take
     * BaseSubscriber<Any>, so their subscribers cannot rely on a typed result.
     */
    fun confirmReceipt(context: Context, reqParams: ReqParamsConfirmReceipt, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .confirmReceipt(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Unlike the other order actions, the subscriber here receives a typed CreateOrderResultBean.
     */
    fun submitOrder(context: Context, reqParams: ReqParamsSubmitOrder, subscriber: BaseSubscriber<CreateOrderResultBean>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .submitOrder(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun cancelOrder(context: Context, reqParams: ReqParamsCancelOrder, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .cancelOrder(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Reuses ReqParamsCancelOrder, the same params type as cancelOrder, but calls the orderStatus
     * endpoint, so a params object built for cancelling can be sent here unchanged.
     */
    fun orderStatus(context: Context, reqParams: ReqParamsCancelOrder, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .orderStatus(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun changeRemark(context: Context, reqParams: ReqParamsChangeOrderRemark, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.OrderInfoService::class.java)
                .changeRemark(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Lives in this object but builds a UserInfoService proxy and calls its evaluate method, so
     * changes to the order service interface do not affect review submission.
     */
    fun submitComment(context: Context, reqParams: ReqParamsEvaluate, subscriber: BaseSubscriber<Any>) {
        RetrofitClient.getInstance().create(APIStores.UserInfoService::class.java)
                .evaluate(reqParams.setToken())
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }
}
