/*
 * Holds a remark change: order_id picks the order and remark is the new text. order_id stays 0 if
 * never set.
 */
package com.obnobex.restaurant.andr.param;

/**
 * Changes the remark of an order.
 */
public class ReqParamsChangeOrderRemark extends ReqParamsCheckToken {

    private int order_id;
    private String remark;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
