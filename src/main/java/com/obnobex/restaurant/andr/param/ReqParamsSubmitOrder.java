/*
 * Holds an order submission: the caller sets each field through its setter before the request goes
 * out, and each getter returns the field exactly as last set, with no checks, defaults beyond
 * Java's zero and null, or conversion between fields.
 */
package com.obnobex.restaurant.andr.param;

/**
 * Places an order. goodsList is the JSON text of the cart rows (CartGoodsListBean); pay_type is the
 * code of PayWayBean.Flag; longitude and latitude are those of the delivery address.
 */
public class ReqParamsSubmitOrder extends ReqParamsCheckToken {

    private int pay_type;
    private String receiverName;
    private String receiverPhone;
    private String receivingAddress;
    /**
     * The fees are float while the total is double, and nothing here derives ammount from the fees
     * or the goods, so the total sent is whatever the caller computed.
     */
    private float table_fee;
    private float distributionFee;
    /**
     * Spelled as it stands; the getter and setter follow the same spelling, so renaming any of
     * them can change the name under which the total is sent.
     */
    private double ammount;
    private String remark;
    private int shop_id;
    private String shop_name;
    /**
     * Unset int fields such as pay_type, shop_id and num go out as 0.
     */
    private int num;
    /**
     * Already-serialized JSON text rather than a list, so the caller serializes the cart rows
     * before setting it, and a change to those rows' shape changes what is sent.
     */
    private String goodsList;
    /**
     * Coordinates are kept as text, not numbers, so their format and precision are whatever the
     * caller passes in.
     */
    private String longitude;
    private String latitude;

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceivingAddress() {
        return receivingAddress;
    }

    public void setReceivingAddress(String receivingAddress) {
        this.receivingAddress = receivingAddress;
    }

    public float getTable_fee() {
        return table_fee;
    }

    public void setTable_fee(float table_fee) {
        this.table_fee = table_fee;
    }

    public float getDistributionFee() {
        return distributionFee;
    }

    public void setDistributionFee(float distributionFee) {
        this.distributionFee = distributionFee;
    }

    public double getAmmount() {
        return ammount;
    }

    public void setAmmount(double ammount) {
        this.ammount = ammount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(String goodsList) {
        this.goodsList = goodsList;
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
