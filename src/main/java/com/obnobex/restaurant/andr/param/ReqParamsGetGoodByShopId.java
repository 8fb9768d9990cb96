package com.obnobex.restaurant.andr.param;

/**
 * A shop's menu: id is the shop id, good_id the goods to show first (0 for none).
 */
public class ReqParamsGetGoodByShopId extends ReqParamsSpecial {

    private int id;
    private int good_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }
}
