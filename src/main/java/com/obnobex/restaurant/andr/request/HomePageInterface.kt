/*
 * Wraps the calls of APIStores.HomePageService: categories, top goods, banners and the recommend
 * feed. Every method follows one path. It gets a new service proxy from
 * RetrofitClient.getInstance(), calls the endpoint with the caller's params, applies
 * RxHelper.handleResult with the BaseActivity lifecycleSubject, and then subscribes the caller's
 * BaseSubscriber. No token is attached here. The object holds no fields, so its methods keep no
 * state between calls and may be called in any order.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context

import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.CarouselBean
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.bean.TopGoodsBean
import com.obnobex.restaurant.andr.carrier.CarrierHomeDataList
import com.obnobex.restaurant.andr.param.ReqParamsGetAllFoodCategory
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.param.ReqParamsTopGoods

object HomePageInterface {
     /**
      * category and banners take ReqParamsSpecial, recommend its ReqParamsPaging; each returns a different
      * result type.
      */
     fun category( context: Context,reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<List<CategoryBean>>) {
        RetrofitClient.getInstance().create(APIStores.HomePageService::class.java)
                .category(reqParams)
                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                 .subscribe(subscriber)
    }

    /**
     * Takes ReqParamsGetAllFoodCategory instead of ReqParamsSpecial, though it delivers the same
     * List<CategoryBean> as category.
     */
    fun allCategorys(context: Context, reqParams: ReqParamsGetAllFoodCategory, subscriber: BaseSubscriber<List<CategoryBean>>){
        RetrofitClient.getInstance().create(APIStores.HomePageService::class.java)
            .allCategorys(reqParams)
            .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * Only method taking ReqParamsTopGoods; results arrive as a plain List<TopGoodsBean>.
     */
    fun topGoods(context: Context, reqParams: ReqParamsTopGoods, subscriber: BaseSubscriber<List<TopGoodsBean>>){
        RetrofitClient.getInstance().create(APIStores.HomePageService::class.java)
            .topGoods(reqParams)
            .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * A subscriber typed for category's List<CategoryBean> cannot be reused here; this one must
     * accept List<CarouselBean>.
     */
    fun banners(context: Context, reqParams: ReqParamsSpecial, subscriber: BaseSubscriber<List<CarouselBean>>){
        RetrofitClient.getInstance().create(APIStores.HomePageService::class.java)
            .banners(reqParams)
            .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }

    /**
     * The only paged call in this object. Nothing here tracks the page, so to fetch more the
     * caller issues a new call with updated ReqParamsPaging.
     */
    fun recommend(context: Context, reqParams: ReqParamsPaging, subscriber: BaseSubscriber<CarrierHomeDataList>){
        RetrofitClient.getInstance().create(APIStores.HomePageService::class.java)
            .recommend(reqParams)
            .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
            .subscribe(subscriber)
    }


}
