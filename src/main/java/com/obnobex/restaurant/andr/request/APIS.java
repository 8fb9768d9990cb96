/*
 * String constants naming server endpoints, grouped by feature. APIStores joins each one to a
 * version prefix inside its @POST annotations to form the request path.
 */
package com.obnobex.restaurant.andr.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation type after compilation. Its members are implicitly public
 * static final compile-time constants, so they can appear in annotation values and are inlined
 * where used.
 */
@Retention (RetentionPolicy.SOURCE)
public @interface APIS {

    //base
    String BASE_INIT_APP = "initApp";
    String BASE_GET_VERSION = "getVersion";

    String BASE_SEND_MSG = "sendMsg";
    String BASE_GET_ADDRESS = "getAddress";
    String BASE_GET_DEFAULT_ADDRESS = "getDefaultAddress";
    String BASE_CHANGE_ADDRESS = "changeAddress";
    String BASE_DEL_ADDRESS = "delAddress";

    //shop
    String GOODS_SHOPS_LIST = "shopsList";
    String GOODS_SHOP_DETAIL = "shopDetail";

    //goods
    String GOODS_GOODS_LIST = "goodsList";
    String TOP_GOODS = "topGoods";
    String GOODS_GET_GOOD_BY_SHOP_ID = "getGoodByShopId";
    String GOODS_GOOD_DETAIL = "goodDetail";
    String GOODS_SEARCH_GOOD = "searchGood";
    String GOODS_SEARCH_SHOPS = "searchShops";



    //home
    String HOME_CATEGORY = "category";
    String HOME_RECOMMEND = "recommend";
    String HOME_BANNERS = "banners";
    String ALL_CATEGORYS = "allCategorys";


    //food
    String FOOD_HOME_FIERY = "foodFiery";
    String FOOD_HOME_ADVERTISEMENT = "advertisement";
    String FOOD_HOME_BANNERS = "foodBanners";
    String FOOD_HOME_CATEGORY = "foodCategory";
    // The value is "foodHomeShops", not a name matching the constant.
    String FOOD_HOME_RECOMMEND = "foodHomeShops";
    // Holds the same "searchGood" value as GOODS_SEARCH_GOOD, so both name one endpoint.
    String FOOD_HOME_GOODS_LIST = "searchGood";
    String FOOD_HOME_LIKE = "like";
    String FOOD_HOME_UN_READ = "unread";

    //pay
    String PAY = "getPayParams";
    String M_PAY = "mpay";
    String M_ALI_PAY = "malipay";
    String PI_PAY = "pipay";



    //user
    String USER_LOGIN = "login";
    String USER_REGISTER = "register";
    String USER_FORGET_PASSWORD = "forgetPassword";
    String USER_CHANGE_PASSWORD = "changePassword";
    String USER_EDIT_USER_INFO = "editUserInfo";
    String USER_APP_OAUTH = "appOauth";
    String USER_BIND = "bind";
    String USER_LOGOUT = "logout";
    String USER_USER_CENTER = "userCenter";
    String USER_MY_AMMOUNT = "myAmmount";
    String USER_RULES= "rules";
    String USER_RECORD = "record";
    String USER_EVALUATE = "evaluate";

    //order
    String ORDER_CREATE_ORDER = "createOrder";
    String ORDER_DETAIL = "orderDetail";
    String ORDER_GET_ORDER_LIST = "getOrdersList";
    String ORDER_CHANGE_REMARK = "changeRemark";
    String ORDER_CANCEL_ORDER = "cancelOrder";
    String ORDER_ORDER_STATUS = "orderStatus";
    String CONFIRM_RECEIPT = "orderConfirm";


}
