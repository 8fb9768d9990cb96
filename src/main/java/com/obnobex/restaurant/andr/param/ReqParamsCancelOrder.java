package com.obnobex.restaurant.andr.param;

/**
 * Cancels an order; also asks for an order's pay status.
 */
public class ReqParamsCancelOrder extends ReqParamsCheckToken {

    private int order_id;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
