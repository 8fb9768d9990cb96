/*
 * Issues the food home page requests. Each function builds FoodHomePageService from the shared
 * RetrofitClient, calls one endpoint, applies RxHelper.handleResult with the activity's
 * lifecycleSubject and hands results to the given subscriber. Nothing in this object shares state
 * between the calls or orders them. The context must be a BaseActivity, or the cast throws.
 * Callback groups six home page sections into one call, each of them nullable.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.CarouselBean
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.bean.ExplosiveGoodsBean
import com.obnobex.restaurant.andr.bean.ShopListBean
import com.obnobex.restaurant.andr.carrier.CarrierHomeLikeGoodsList
import com.obnobex.restaurant.andr.param.ReqParamsGetFoodCategory
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.APIStores.FoodHomePageService

object FoodHomePageInterface {

    /**
     * banners and advertisement take the same ReqParamsSpecial and deliver the same
     * List<CarouselBean> type, differing only in the endpoint they call.
     */
    fun banners(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<List<CarouselBean>>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).banners(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    fun advertisement(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<List<CarouselBean>>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).advertisement(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    /**
     * category is the only call here that takes ReqParamsGetFoodCategory.
     */
    fun category(context: Context, reqParams: ReqParamsGetFoodCategory, subscriber: BaseSubscriber<List<CategoryBean>>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).category(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    fun fiery(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<List<ExplosiveGoodsBean>>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).fiery(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    /**
     * recommend and like are paged with ReqParamsPaging and both deliver CarrierHomeLikeGoodsList.
     */
    fun recommend(context: Context, reqParams: ReqParamsPaging, subscriber: BaseSubscriber<CarrierHomeLikeGoodsList>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).recommend(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    fun like(context: Context, reqParams: ReqParamsPaging, subscriber: BaseSubscriber<CarrierHomeLikeGoodsList>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).like(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    /**
     * unread and goodsList deliver Any, so their subscribers receive an untyped result.
     */
    fun unread(context: Context, reqParams: ReqParamsPaging, subscriber: BaseSubscriber<Any>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).unread(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    fun goodsList(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<Any>) {
        val observable = RetrofitClient.getInstance().create(FoodHomePageService::class.java).goodsList(reqParams)
        observable.compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject)).subscribe(subscriber)
    }

    /**
     * Receives the six home page sections in one call; every argument is nullable, so an
     * implementation must handle any section arriving as null.
     */
    interface Callback {
        fun call (
            banners : List<CarouselBean>?,
            advertisement : List<CarouselBean>?,
            category : List<CategoryBean>?,
            fiery : List<ExplosiveGoodsBean>?,
            recommend : List<ShopListBean>?,
            like : CarrierHomeLikeGoodsList?
        )
    }
}
