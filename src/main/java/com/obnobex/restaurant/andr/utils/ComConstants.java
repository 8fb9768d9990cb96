/*
 * Shared constants: preference keys, request codes, alias sequence numbers, and the string codes
 * used for each login method.
 */
package com.obnobex.restaurant.andr.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Package com.obnobex.restaurant.andr.utils
 * @ClassName: ComConstants
 */
public final class ComConstants {


    /**
     * Source-retention annotation used as a holder for the login-way codes; it is discarded at
     * compile time. The values are strings "0", "1" and "2", not ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginWay {
        String account = "0";
        String weChat = "1";
        String facebook = "2";
    }

    /**
     * Distinct sequence numbers tell the alias-set and alias-delete operations apart.
     */
    public static final int SEQUENCE_SET_ALIAS = 1;
    public static final int SEQUENCE_DELETE_ALIAS = 2;

    /**
     * Storage keys; their string values must stay the same or previously saved data can no longer
     * be found.
     */
    public static final String KEY_FIRST_LAUNCHER = "key_first_launcher";
    public static final String KEY_AREA_CODE = "keyAreaCode";
    public static final String KEY_U_PHONE = "keyUPhone";
    public static final String KEY_U_P_W = "keyUPW";
    public static final String KEY_LOGIN_WAY = "keyLoginWay";
    public static final String KEY_THREE_LOGIN_INFO = "keyThreeLoginInfo";
    public static final int REQUEST_CODE_LOGIN = 9;
    public static final String CURRENT_RECEIVING_ADDRESS="current_receiving_address";
    public static final int REQUEST_CODE_PI_PAY = 9;
    public static final String KEY_NOTIFY_BEAN = "key_notify_bean";//推送消息
}
