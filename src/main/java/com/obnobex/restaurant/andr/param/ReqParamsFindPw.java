/*
 * Holds the four values of a password reset by SMS code as plain fields, extending
 * ReqParamsSpecial rather than ReqParamsCheckToken. Nothing here validates or hashes a value, so
 * the caller must hash the password and strip the "+".
 */
package com.obnobex.restaurant.andr.param;

/**
 * Resets a forgotten password with an SMS code; password is its md5, area_code has no "+".
 */
public class ReqParamsFindPw extends ReqParamsSpecial {

    /**
     * Holds the country code digits only, e.g. "855" for "+855".
     */
    private String area_code;
    private String code;
    private String mobile;
    private String password;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
