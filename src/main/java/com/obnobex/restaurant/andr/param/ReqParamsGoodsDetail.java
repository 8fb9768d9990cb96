package com.obnobex.restaurant.andr.param;

/**
 * The detail of one goods; id is the goods id.
 */
public class ReqParamsGoodsDetail extends ReqParamsSpecial {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
