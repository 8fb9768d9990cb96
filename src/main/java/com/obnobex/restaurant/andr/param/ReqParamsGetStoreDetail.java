package com.obnobex.restaurant.andr.param;

/**
 * The detail of one shop; id is the shop id.
 */
public class ReqParamsGetStoreDetail extends ReqParamsSpecial {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
