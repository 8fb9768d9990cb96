package com.obnobex.restaurant.andr.param;

/**
 * One page of the user's orders: type 0 all, 1 in progress, 2 completed.
 */
public class ReqParamsGetOrderList extends ReqParamsPaging {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
