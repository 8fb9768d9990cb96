/*
 * Wraps the goods and store endpoints of APIStores.GoodsInfoService so a screen can send a request
 * with one call. Each method builds a new service proxy from the shared RetrofitClient instance
 * and invokes the matching endpoint with the caller's params. It then composes
 * RxHelper.handleResult with the activity's lifecycleSubject and subscribes the caller's
 * BaseSubscriber. Nothing is returned, so results and errors reach the caller only through that
 * subscriber. Params go out as given, since no token is attached in this object.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.CategoryListBean
import com.obnobex.restaurant.andr.bean.GoodsDetailBean
import com.obnobex.restaurant.andr.bean.StoreDetailBean
import com.obnobex.restaurant.andr.carrier.CarrierGoodsList
import com.obnobex.restaurant.andr.carrier.CarrierShopsList
import com.obnobex.restaurant.andr.param.ReqParamsGetGoodByShopId
import com.obnobex.restaurant.andr.param.ReqParamsGetStoreDetail
import com.obnobex.restaurant.andr.param.ReqParamsGoodsDetail
import com.obnobex.restaurant.andr.param.ReqParamsSearchGoodList

object GoodsInfoInterface {
    /**
     * Shares its ReqParamsSearchGoodList parameter and its CarrierShopsList result with shopsList;
     * only the endpoint called differs, so a params object built for one can be passed to the
     * other.
     */
    fun searchShop(context: Context, reqParams: ReqParamsSearchGoodList, subscriber: BaseSubscriber<CarrierShopsList>) {//返回门店列表
        // The context is cast to BaseActivity inside the compose argument, so a plain Context such
        // as an application context throws ClassCastException there and the subscriber is never
        // attached.
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .searchShop(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun shopsList(context: Context, reqParams: ReqParamsSearchGoodList, subscriber: BaseSubscriber<CarrierShopsList>) {//返回门店列表
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .shopsList(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    /**
     * Same pairing as the shop methods: searchGood and goodsList both take ReqParamsSearchGoodList
     * and deliver CarrierGoodsList, differing only in the endpoint.
     */
    fun searchGood(context: Context, reqParams: ReqParamsSearchGoodList, subscriber: BaseSubscriber<CarrierGoodsList>) {//返回商品列表
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .searchGood(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun goodsList(context: Context, reqParams: ReqParamsSearchGoodList, subscriber: BaseSubscriber<CarrierGoodsList>) {//返回商品列表
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .goodsList(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }

    fun goodsDetail(context: Context, reqParams: ReqParamsGoodsDetail, subscriber: BaseSubscriber<GoodsDetailBean>) {//返回商品细节
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .goodsDetail(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }
    /**
     * Takes its own ReqParamsGetStoreDetail and yields a single StoreDetailBean rather than a
     * carrier list.
     */
    fun storeDetail(context: Context, reqParams:ReqParamsGetStoreDetail,subscriber: BaseSubscriber<StoreDetailBean>) {
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
                .storeDetail(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                .subscribe(subscriber)
    }
    /**
     * Unlike the list methods above, the subscriber receives a bare List<CategoryListBean> and not
     * a Carrier wrapper.
     */
    fun getGoodByShopId(context: Context,reqParams: ReqParamsGetGoodByShopId,subscriber: BaseSubscriber<List<CategoryListBean>>){
        RetrofitClient.getInstance().create(APIStores.GoodsInfoService::class.java)
            .getGoodByShopId(reqParams)
            .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

}
