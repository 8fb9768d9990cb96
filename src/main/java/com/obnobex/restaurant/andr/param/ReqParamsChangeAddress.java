/*
 * Carries the form for adding or editing a delivery address as plain fields with getters and
 * setters, extending ReqParamsCheckToken. Nothing here checks or converts a value, so callers must
 * set each one in the form the request expects.
 */
package com.obnobex.restaurant.andr.param;

/**
 * Adds (id null) or edits (id of the address) a delivery address. sex 0 none, 1 sir, 2 lady;
 * is_default 0/1; longitude and latitude are decimal text.
 */
public class ReqParamsChangeAddress extends ReqParamsCheckToken {

    /**
     * Declared as an Integer rather than an int so that it can be null, which is the add case. An
     * int would default to 0 instead.
     */
    private Integer id;
    private String address;
    private String detail_address;
    private String phone;
    private String username;
    /**
     * The int fields default to 0 when never set, which means no sex and not the default address.
     */
    private int sex;
    private int is_default;
    /**
     * The coordinates are kept as text exactly as set and are not parsed here. They are null if
     * never set.
     */
    private String longitude;
    private String latitude;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
