/*
 * Declares the app's server endpoints as Retrofit service interfaces, grouped by feature. Each
 * method posts one request-parameter object as the body, or raw or multipart parts for uploads.
 * The path is a version prefix below plus an endpoint name from APIS, and the decoded reply is
 * emitted as a Flowable of BaseResponse wrapping the data type. The version prefix is chosen per
 * endpoint, not per interface, so it has to be read in each @POST. ReqParamsSpecial, the body of
 * several calls, carries language_type, and ReqParamsCheckToken extends it with the stored user_id
 * and tokens.
 */
package com.obnobex.restaurant.andr.request;

import com.evrinex.dbhelper.UserInfo;
import com.evrinex.plugin.request.rx.BaseResponse;
import com.obnobex.restaurant.andr.bean.CarouselBean;
import com.obnobex.restaurant.andr.bean.CategoryBean;
import com.obnobex.restaurant.andr.bean.CategoryListBean;
import com.obnobex.restaurant.andr.bean.CreateOrderResultBean;
import com.obnobex.restaurant.andr.bean.EditUserInfoBean;
import com.obnobex.restaurant.andr.bean.ExplosiveGoodsBean;
import com.obnobex.restaurant.andr.bean.GoodsDetailBean;
import com.obnobex.restaurant.andr.bean.MPayParamsBean;
import com.obnobex.restaurant.andr.bean.MemberRuleBean;
import com.obnobex.restaurant.andr.bean.MsgDetailBean;
import com.obnobex.restaurant.andr.bean.MyAmountBean;
import com.obnobex.restaurant.andr.bean.OrderDetailBean;
import com.obnobex.restaurant.andr.bean.PayParamsBean;
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean;
import com.obnobex.restaurant.andr.bean.StoreDetailBean;
import com.obnobex.restaurant.andr.bean.TopGoodsBean;
import com.obnobex.restaurant.andr.bean.VersionBean;
import com.obnobex.restaurant.andr.carrier.CarrierConsumptionDetailList;
import com.obnobex.restaurant.andr.carrier.CarrierGoodsList;
import com.obnobex.restaurant.andr.carrier.CarrierHomeDataList;
import com.obnobex.restaurant.andr.carrier.CarrierHomeLikeGoodsList;
import com.obnobex.restaurant.andr.carrier.CarrierMsgList;
import com.obnobex.restaurant.andr.carrier.CarrierOrderList;
import com.obnobex.restaurant.andr.carrier.CarrierReceivingAddressList;
import com.obnobex.restaurant.andr.carrier.CarrierShopsList;
import com.obnobex.restaurant.andr.param.ReqParamsAppOauth;
import com.obnobex.restaurant.andr.param.ReqParamsCancelOrder;
import com.obnobex.restaurant.andr.param.ReqParamsChangeAddress;
import com.obnobex.restaurant.andr.param.ReqParamsChangeOrderRemark;
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken;
import com.obnobex.restaurant.andr.param.ReqParamsConfirmReceipt;
import com.obnobex.restaurant.andr.param.ReqParamsDelAddress;
import com.obnobex.restaurant.andr.param.ReqParamsEditPw;
import com.obnobex.restaurant.andr.param.ReqParamsEditUserInfo;
import com.obnobex.restaurant.andr.param.ReqParamsEvaluate;
import com.obnobex.restaurant.andr.param.ReqParamsFindPw;
import com.obnobex.restaurant.andr.param.ReqParamsGetAddress;
import com.obnobex.restaurant.andr.param.ReqParamsGetAllFoodCategory;
import com.obnobex.restaurant.andr.param.ReqParamsGetFoodCategory;
import com.obnobex.restaurant.andr.param.ReqParamsGetGoodByShopId;
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderDetail;
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderList;
import com.obnobex.restaurant.andr.param.ReqParamsGetStoreDetail;
import com.obnobex.restaurant.andr.param.ReqParamsGoodsDetail;
import com.obnobex.restaurant.andr.param.ReqParamsLogin;
import com.obnobex.restaurant.andr.param.ReqParamsPaging;
import com.obnobex.restaurant.andr.param.ReqParamsPay;
import com.obnobex.restaurant.andr.param.ReqParamsRegister;
import com.obnobex.restaurant.andr.param.ReqParamsSearchGoodList;
import com.obnobex.restaurant.andr.param.ReqParamsSendVerifyCode;
import com.obnobex.restaurant.andr.param.ReqParamsSpecial;
import com.obnobex.restaurant.andr.param.ReqParamsSubmitOrder;
import com.obnobex.restaurant.andr.param.ReqParamsTopGoods;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;

/**
 * Holds only private path constants and nested interfaces, which Retrofit implements at runtime.
 * The nested interfaces can read the private constants because nested members share access to the
 * enclosing class's private members.
 */
public class APIStores {


    /**
     * Each prefix starts with a slash, so Retrofit resolves it against the root of the base URL's
     * host and drops any path in the base URL. For example, controllerV1 + APIS.USER_LOGIN is the
     * constant "/api/v1/login", sent to that path on the host the Retrofit base URL names.
     */
    private static final String controllerV1 = "/api/v1/";
    /**
     * Version 2 prefix. It is used by appOauth and bind, orderStatus and cancelOrder, and every
     * PayService call.
     */
    private static final String controllerV2 = "/api/v2/";
    /**
     * Version 3 prefix. It is used by every HomePageService call, by the banners, fiery, category
     * and recommend calls of FoodHomePageService, and by shopsList and searchShop in
     * GoodsInfoService.
     */
    private static final String controllerV3 = "/api/v3/";

    private static final String testController1 = "/phpcopychange/public/index.php/api/v1/";
    private static final String testController2 = "/phpcopychange/public/index.php/api/v2/";
    private static final String testController3 = "/phpcopychange/public/index.php/api/v3/";


    public interface CommonService {

        /**
         * @param params RequestBody
         * @return
         */
        @Streaming
        @POST (controllerV1 + APIS.USER_EDIT_USER_INFO)
        Flowable<BaseResponse<EditUserInfoBean>> upLoadFile(
                @Body RequestBody params
        );

        @Streaming
        @POST (controllerV1)
        @Multipart
        Flowable<BaseResponse<List<String>>> upLoadFiles(
                @PartMap Map<String, RequestBody> params
        );


    }

    /**
     * Account calls. login, appOauth, bind and userCenter all decode a UserInfo, while register,
     * findPW, editPw, logout and evaluate return an untyped Object. logout, userCenter and
     * myAmount take ReqParamsCheckToken, whose user_id and tokens are copied from the stored login
     * at construction, so that body must be built after login. bind reuses ReqParamsRegister as
     * its body. Only appOauth and bind use the v2 prefix; every other call here uses v1.
     */
    public interface UserInfoService {


        /**
         * 用户登录
         *
         * @param params ReqParamsLogin
         * @return
         */
        @POST (controllerV1 + APIS.USER_LOGIN)
        Flowable<BaseResponse<UserInfo>> login(
                @Body ReqParamsLogin params
        );

        /**
         * 用户注册
         *
         * @param params ReqParamsRegister
         * @return
         */
        @POST (controllerV1 + APIS.USER_REGISTER)
        Flowable<BaseResponse<Object>> register(
                @Body ReqParamsRegister params
        );


        /**
         * 忘记密码
         *
         * @param params ReqParamsFindPw
         * @return
         */
        @POST (controllerV1 + APIS.USER_FORGET_PASSWORD)
        Flowable<BaseResponse<Object>> findPW(@Body ReqParamsFindPw params);


        /**
         * 修改密码
         *
         * @param params ReqParamsEditPw
         * @return
         */
        @POST (controllerV1 + APIS.USER_CHANGE_PASSWORD)
        Flowable<BaseResponse<Object>> editPw(@Body ReqParamsEditPw params);


        /**
         * 修改个人信息
         *
         * @param params ReqParamsEditUserInfo
         * @return
         */
        @POST (controllerV1 + APIS.USER_EDIT_USER_INFO)
        Flowable<BaseResponse<EditUserInfoBean>> editUserInfo(@Body ReqParamsEditUserInfo params);


        /**
         * 第三方登录
         *
         * @param params ReqParamsAppOauth
         * @return
         */
        @POST (controllerV2 + APIS.USER_APP_OAUTH)
        Flowable<BaseResponse<UserInfo>> appOauth(@Body ReqParamsAppOauth params);


        /**
         * 第三方登录绑定手机号
         *
         * @param params ReqParamsRegister
         * @return
         */
        @POST (controllerV2 + APIS.USER_BIND)
        Flowable<BaseResponse<UserInfo>> bind(@Body ReqParamsRegister params);


        /**
         * 用户登出
         *
         * @param params ReqParamsCheckToken
         * @return
         */
        @POST (controllerV1 + APIS.USER_LOGOUT)
        Flowable<BaseResponse<Object>> logout(@Body ReqParamsCheckToken params);


        /**
         * 验证token并返回用户信息
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.USER_USER_CENTER)
        Flowable<BaseResponse<UserInfo>> userCenter(@Body ReqParamsCheckToken params);


        /**
         * 果米账户
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.USER_MY_AMMOUNT)
        Flowable<BaseResponse<MyAmountBean>> myAmount(@Body ReqParamsCheckToken params);


        /**
         * 会员规则
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.USER_RULES)
        Flowable<BaseResponse<MemberRuleBean>> rules(@Body ReqParamsSpecial params);


        /**
         * 消费记录
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.USER_RECORD)
        Flowable<BaseResponse<CarrierConsumptionDetailList>> record(@Body ReqParamsPaging params);


        /**
         * 评价
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.USER_EVALUATE)
        Flowable<BaseResponse<Object>> evaluate(@Body ReqParamsEvaluate params);

    }

    /**
     * Home page calls, all on the v3 prefix. category and allCategorys both decode into
     * List<CategoryBean> but take different body types. banners decodes the same CarouselBean
     * as FoodHomePageService.banners.
     */
    public interface HomePageService {

        /**
         * 首页分类页面
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV3 + APIS.HOME_CATEGORY)
        Flowable<BaseResponse<List<CategoryBean>>> category(
                @Body ReqParamsSpecial params
        );


        /**
         * 推荐
         *
         * @param params ReqParamsPaging
         * @return
         */
        @POST (controllerV3 + APIS.HOME_RECOMMEND)
        Flowable<BaseResponse<CarrierHomeDataList>> recommend(
                @Body ReqParamsPaging params
        );


        /**
         * banners
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV3 + APIS.HOME_BANNERS)
        Flowable<BaseResponse<List<CarouselBean>>> banners(
                @Body ReqParamsSpecial params
        );


        /**
         * topGoods
         *
         * @param params ReqParamsTopGoods
         * @return
         */
        @POST (controllerV3 + APIS.TOP_GOODS)
        Flowable<BaseResponse<List<TopGoodsBean>>> topGoods(
                @Body ReqParamsTopGoods params
        );

        /**
         * 全部分类
         *
         * @param params ReqParamsGetAllFoodCategory
         * @return
         */
        @POST (controllerV3 + APIS.ALL_CATEGORYS)
        Flowable<BaseResponse<List<CategoryBean>>> allCategorys(
                @Body ReqParamsGetAllFoodCategory params
        );

    }


    /**
     * Food home page calls, split across prefixes: banners, fiery, category and recommend use v3,
     * while advertisement, goodsList, like and unread use v1. recommend posts to the foodHomeShops
     * name yet decodes the same CarrierHomeLikeGoodsList as like. goodsList posts to the same
     * "/api/v1/searchGood" path as GoodsInfoService.searchGood, but with a ReqParamsSpecial body
     * and an untyped Object result; unread also returns Object. banners and advertisement both
     * decode a list of CarouselBean.
     */
    public interface FoodHomePageService {

        /**
         * 首页Banners
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV3 + APIS.FOOD_HOME_BANNERS)
        Flowable<BaseResponse<List<CarouselBean>>> banners(
                @Body ReqParamsSpecial params
        );


        /**
         * 首页Fiery各种零食
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV3 + APIS.FOOD_HOME_FIERY)
        Flowable<BaseResponse<List<ExplosiveGoodsBean>>> fiery(
                @Body ReqParamsSpecial params
        );


        /**
         * 首页广告
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV1 + APIS.FOOD_HOME_ADVERTISEMENT)
        Flowable<BaseResponse<List<CarouselBean>>> advertisement(
                @Body ReqParamsSpecial params
        );


        /**
         * 首页分类
         *
         * @param params ReqParamsGetFoodCategory
         * @return
         */
        @POST (controllerV3 + APIS.FOOD_HOME_CATEGORY)
        Flowable<BaseResponse<List<CategoryBean>>> category(
                @Body ReqParamsGetFoodCategory params
        );


        /**
         * 首页-推荐
         *
         * @param params ReqParamsPaging
         * @return
         */
        @POST (controllerV3 + APIS.FOOD_HOME_RECOMMEND)
        Flowable<BaseResponse<CarrierHomeLikeGoodsList>> recommend(
                @Body ReqParamsPaging params
        );


        /**
         * 果米商品列表
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_SEARCH_GOOD)
        Flowable<BaseResponse<Object>> goodsList(
                @Body ReqParamsSpecial params
        );


        /**
         * 首页-猜你喜欢
         *
         * @param params ReqParamsPaging
         * @return
         */
        @POST (controllerV1 + APIS.FOOD_HOME_LIKE)
        Flowable<BaseResponse<CarrierHomeLikeGoodsList>> like(
                @Body ReqParamsPaging params
        );

        /**
         * 未读消息数量
         *
         * @param params ReqParamsSpecial
         * @return
         */
        @POST (controllerV1 + APIS.FOOD_HOME_UN_READ)
        Flowable<BaseResponse<Object>> unread(
                @Body ReqParamsSpecial params
        );
    }


    /**
     * Message calls. msgDetail sends a ReqParamsSpecial and decodes a MsgDetailBean; msgList sends
     * a ReqParamsPaging and decodes a CarrierMsgList.
     */
    public interface MsgService {
        @POST()
        Flowable<BaseResponse<MsgDetailBean>> msgDetail(
                @Body ReqParamsSpecial params
        );

        @POST()
        Flowable<BaseResponse<CarrierMsgList>> msgList(
                @Body ReqParamsPaging params
        );
    }


    /**
     * App start-up, verification-code and delivery-address calls, all on v1. appInit and
     * getVersion take the same ReqParamsSpecial body and decode the same VersionBean, differing
     * only in path. getAddress returns the list wrapper CarrierReceivingAddressList.
     * getDefaultAddress returns a single ReceivingAddressBean and identifies the user through
     * ReqParamsCheckToken. sendVerifyCode, changeAddress and delAddress decode an untyped Object.
     */
    public interface AppBaseService {


        /**
         * 启动app加载的数据 国际化和地区
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.BASE_INIT_APP)
        Flowable<BaseResponse<VersionBean>> appInit(
                @Body ReqParamsSpecial params
        );


        /**
         * 获取版本信息
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.BASE_GET_VERSION)
        Flowable<BaseResponse<VersionBean>> getVersion(
                @Body ReqParamsSpecial params
        );


        /**
         * 发送验证码
         *
         * @param params
         * @return
         */
        @POST (controllerV1 + APIS.BASE_SEND_MSG)
        Flowable<BaseResponse<Object>> sendVerifyCode(
                @Body ReqParamsSendVerifyCode params
        );


        /**
         * 获取地址列表
         *
         * @param params ReqParamsGetAddress
         * @return
         */
        @POST (controllerV1 + APIS.BASE_GET_ADDRESS)
        Flowable<BaseResponse<CarrierReceivingAddressList>> getAddress(
                @Body ReqParamsGetAddress params
        );


        /**
         * 获取默认地址
         *
         * @param params ReqParamsCheckToken
         * @return
         */
        @POST (controllerV1 + APIS.BASE_GET_DEFAULT_ADDRESS)
        Flowable<BaseResponse<ReceivingAddressBean>> getDefaultAddress(
                @Body ReqParamsCheckToken params
        );


        /**
         * 修改、添加地址
         *
         * @param params ReqParamsChangeAddress
         * @return
         */
        @POST (controllerV1 + APIS.BASE_CHANGE_ADDRESS)
        Flowable<BaseResponse<Object>> changeAddress(
                @Body ReqParamsChangeAddress params
        );


        /**
         * 删除地址
         *
         * @param params ReqParamsDelAddress
         * @return
         */
        @POST (controllerV1 + APIS.BASE_DEL_ADDRESS)
        Flowable<BaseResponse<Object>> delAddress(
                @Body ReqParamsDelAddress params
        );

    }


    /**
     * Shop and goods calls. shopsList and searchShop are the only v3 calls here; they send the
     * same ReqParamsSearchGoodList and decode the same CarrierShopsList, differing only in path.
     * goodsList and searchGood likewise share body and result type (CarrierGoodsList) on v1. The
     * detail calls take their own body types: goodsDetail returns GoodsDetailBean, storeDetail
     * returns StoreDetailBean, and getGoodByShopId returns a list of CategoryListBean.
     */
    public interface GoodsInfoService {


        /**
         * 获取店铺列表
         *
         * @param params ReqParamsSearchGoodList
         * @return
         */
        @POST (controllerV3 + APIS.GOODS_SHOPS_LIST)
        Flowable<BaseResponse<CarrierShopsList>> shopsList(
                @Body ReqParamsSearchGoodList params
        );

        /**
         * 搜索店铺
         *
         * @param params ReqParamsSearchGoodList
         * @return
         */
        @POST (controllerV3 + APIS.GOODS_SEARCH_SHOPS)
        Flowable<BaseResponse<CarrierShopsList>> searchShop(
                @Body ReqParamsSearchGoodList params
        );


        /**
         * 获取商品列表
         *
         * @param params ReqParamsSearchGoodList
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_GOODS_LIST)
        Flowable<BaseResponse<CarrierGoodsList>> goodsList(
                @Body ReqParamsSearchGoodList params
        );


        /**
         * 获取商品详情
         *
         * @param params ReqParamsGoodsDetail
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_GOOD_DETAIL)
        Flowable<BaseResponse<GoodsDetailBean>> goodsDetail(
                @Body ReqParamsGoodsDetail params
        );


        /**
         * 获取商店详情
         *
         * @param params ReqParamsGetStoreDetail
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_SHOP_DETAIL)
        Flowable<BaseResponse<StoreDetailBean>> storeDetail(
                @Body ReqParamsGetStoreDetail params
        );


        /**
         * 获取商店商品列表
         *
         * @param params ReqParamsGetGoodByShopId
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_GET_GOOD_BY_SHOP_ID)
        Flowable<BaseResponse<List<CategoryListBean>>> getGoodByShopId(
                @Body ReqParamsGetGoodByShopId params
        );


        /**
         * 搜索商品
         *
         * @param params ReqParamsSearchGoodList
         * @return
         */
        @POST (controllerV1 + APIS.GOODS_SEARCH_GOOD)
        Flowable<BaseResponse<CarrierGoodsList>> searchGood(
                @Body ReqParamsSearchGoodList params
        );
    }


    /**
     * Order calls. submitOrder decodes a CreateOrderResultBean, orderDetail an OrderDetailBean and
     * orderList a CarrierOrderList. orderStatus and cancelOrder are the only v2 calls here, and
     * both send a ReqParamsCancelOrder, so one body type serves both paths. changeRemark,
     * orderStatus, cancelOrder and confirmReceipt return an untyped Object.
     */
    public interface OrderInfoService {

        /**
         * 提交订单
         *
         * @param params ReqParamsSubmitOrder
         * @return
         */
        @POST (controllerV1 + APIS.ORDER_CREATE_ORDER)
        Flowable<BaseResponse<CreateOrderResultBean>> submitOrder(
                @Body ReqParamsSubmitOrder params
        );


        /**
         * 订单详情
         *
         * @param params ReqParamsGetOrderDetail
         * @return
         */
        @POST (controllerV1 + APIS.ORDER_DETAIL)
        Flowable<BaseResponse<OrderDetailBean>> orderDetail(
                @Body ReqParamsGetOrderDetail params
        );


        /**
         * 订单列表
         *
         * @param params ReqParamsGetOrderList
         * @return
         */
        @POST (controllerV1 + APIS.ORDER_GET_ORDER_LIST)
        Flowable<BaseResponse<CarrierOrderList>> orderList(
                @Body ReqParamsGetOrderList params
        );


        /**
         * 修改订单备注
         *
         * @param params ReqParamsChangeOrderRemark
         * @return
         */
        @POST (controllerV1 + APIS.ORDER_CHANGE_REMARK)
        Flowable<BaseResponse<Object>> changeRemark(
                @Body ReqParamsChangeOrderRemark params
        );


        /**
         * 订单状态
         *
         * @param params ReqParamsCancelOrder
         * @return
         */
        @POST (controllerV2 + APIS.ORDER_ORDER_STATUS)
        Flowable<BaseResponse<Object>> orderStatus(
                @Body ReqParamsCancelOrder params
        );


        /**
         * 取消订单
         *
         * @param params ReqParamsCancelOrder
         * @return
         */
        @POST (controllerV2 + APIS.ORDER_CANCEL_ORDER)
        Flowable<BaseResponse<Object>> cancelOrder(
                @Body ReqParamsCancelOrder params
        );


        /**
         * 确认收货
         *
         * @param params ReqParamsConfirmReceipt
         * @return
         */
        @POST (controllerV1 + APIS.CONFIRM_RECEIPT)
        Flowable<BaseResponse<Object>> confirmReceipt(
                @Body ReqParamsConfirmReceipt params
        );

    }

    /**
     * Payment calls, all on v2 and all sending ReqParamsPay, so the same body type goes to each
     * path and only the path and result type differ. pay and piPay decode a PayParamsBean; mPay
     * and malipay decode an MPayParamsBean.
     */
    public interface PayService {

        /**
         * 支付
         *
         * @param params ReqParamsPay
         * @return
         */
        @POST (controllerV2 + APIS.PAY)
        Flowable<BaseResponse<PayParamsBean>> pay(
                @Body ReqParamsPay params
        );

        /**
         * @param params ReqParamsPay
         * @return
         */
        @POST (controllerV2 + APIS.M_PAY)
        Flowable<BaseResponse<MPayParamsBean>> mPay(
                @Body ReqParamsPay params
        );


        /**
         * @param params ReqParamsPay
         * @return
         */
        @POST (controllerV2 + APIS.M_ALI_PAY)
        Flowable<BaseResponse<MPayParamsBean>> malipay(
                @Body ReqParamsPay params
        );


        /**
         * @param params ReqParamsPay
         * @return
         */
        @POST (controllerV2 + APIS.PI_PAY)
        Flowable<BaseResponse<PayParamsBean>> piPay(
                @Body ReqParamsPay params
        );

    }
}
