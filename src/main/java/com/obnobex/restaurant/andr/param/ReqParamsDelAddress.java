package com.obnobex.restaurant.andr.param;

/**
 * Deletes a delivery address by its id.
 */
public class ReqParamsDelAddress extends ReqParamsCheckToken {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
