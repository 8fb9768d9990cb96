/*
 * Holds an SMS-code request; callers fill area_code, mobile and msg_type through the setters, and
 * each getter returns the value as last set, with the common fields inherited from
 * ReqParamsSpecial.
 */
package com.obnobex.restaurant.andr.param;

/**
 * Sends an SMS code: msg_type 1 register, 2 forgotten password, 3 bind a phone.
 */
public class ReqParamsSendVerifyCode extends ReqParamsSpecial {

    private String area_code;
    private String mobile;
    /**
     * Nothing here checks that msg_type is 1, 2 or 3; an unset field stays 0.
     */
    private int msg_type;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
}
