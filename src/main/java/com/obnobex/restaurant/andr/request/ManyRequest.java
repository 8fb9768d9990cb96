/*
 * Submits an order and then, using the order id that comes back, requests the payment parameters
 * for it, delivering them to the given subscriber on the main thread. The two Retrofit calls are
 * chained with flatMap, so the payment request starts only after the order result passes
 * RxHelper.handleResult. Both stages are bound to the lifecycle subject of the calling activity,
 * so the context must be a BaseActivity.
 */
package com.obnobex.restaurant.andr.request;

import android.content.Context;

import com.evrinex.base.BaseActivity;
import com.evrinex.plugin.request.RetrofitClient;
import com.evrinex.plugin.request.rx.BaseResponse;
import com.evrinex.plugin.request.rx.RxHelper;
import com.obnobex.restaurant.andr.bean.CreateOrderResultBean;
import com.obnobex.restaurant.andr.bean.MPayParamsBean;
import com.obnobex.restaurant.andr.param.ReqParamsPay;
import com.obnobex.restaurant.andr.param.ReqParamsSubmitOrder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 *
 * 多个接口合并请求
 * @Package com.obnobex.restaurant.andr.request
 * @ClassName: ManyRequest
 */
public class ManyRequest {


    /**
     * The subscriber receives progress, errors and the final payment parameters for the whole
     * chain, not for each request separately.
     */
    public static void orderAndMPay(Context context, ReqParamsSubmitOrder reqParams, final HandleSidInvalidBaseSubscriber<MPayParamsBean> subscriber) {
        // Progress is shown before any network work starts, so it covers both requests.
        subscriber.showProgress();
        subscriber.showProgressDialog(context);

        // First request: submit the order on an IO thread; handleResult unwraps the response so
        // only the CreateOrderResultBean reaches flatMap.
        RetrofitClient.getInstance()
                .create(APIStores.OrderInfoService.class)
                .submitOrder(reqParams)
                .compose(RxHelper.<CreateOrderResultBean>
                        handleResult(((BaseActivity) context).lifecycleSubject))//结果判断
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<CreateOrderResultBean, Publisher<BaseResponse<MPayParamsBean>>>() {
                    @Override
                    public Publisher<BaseResponse<MPayParamsBean>> apply(CreateOrderResultBean orderResultBean) throws Exception {
                        if (orderResultBean == null) {
                            return null;
                        }
                        // The pay request needs only the order id from the created order.
                        ReqParamsPay params = new ReqParamsPay();
                        params.setOrder_id(orderResultBean.getOrder_id());
                        // Returning the Flowable rather than subscribing to it lets flatMap run
                        // the payment call as part of the same chain.
                        Flowable<BaseResponse<MPayParamsBean>> mPay = RetrofitClient.getInstance()
                                .create(APIStores.PayService.class)
                                .mPay(params);
                        return mPay;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHelper.<MPayParamsBean>
                        handleResult(((BaseActivity) context).lifecycleSubject))//结果判断

                .subscribe(subscriber);

    }


    







}
