package com.obnobex.restaurant.andr.param;

import java.io.Serializable;

/**
 * Third-party sign-in (appOauth). type 1 WeChat, 2 Facebook; sex 0 unknown, 1 male, 2 female;
 * country, province and city come from WeChat only. Serializable, because the register page gets it as
 * an extra to bind a phone afterwards.
 */
public class ReqParamsAppOauth extends ReqParamsSpecial implements Serializable {

    private int type;
    private String openid;
    private String nickname;
    private String avatar;
    private int sex;
    private String country;
    private String province;
    private String city;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
