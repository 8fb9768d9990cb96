/*
 * Holds only the id of the order to load. It stays 0 if never set.
 */
package com.obnobex.restaurant.andr.param;

/**
 * The detail of one order.
 */
public class ReqParamsGetOrderDetail extends ReqParamsCheckToken {

    private int order_id;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
