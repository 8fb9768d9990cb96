package com.obnobex.restaurant.andr.param;

/**
 * Starts paying an order; pay_type is the code of PayWayBean.Flag.
 */
public class ReqParamsPay extends ReqParamsCheckToken {

    private int pay_type;
    private int order_id;

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
