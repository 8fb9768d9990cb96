package com.obnobex.restaurant.andr.param;

/**
 * The categories of the food home page of category_id.
 */
public class ReqParamsGetFoodCategory extends ReqParamsSpecial {

    private int category_id;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
