package com.obnobex.restaurant.andr.param;

/**
 * Registers a phone (password is its md5), or binds a phone to a third-party account: then type
 * is 1 WeChat or 2 Facebook and id is the third-party record id.
 */
public class ReqParamsRegister extends ReqParamsSpecial {

    private String area_code;
    private String code;
    private String mobile;
    private String password;
    private int type;
    private int id;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
