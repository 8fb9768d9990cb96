package com.obnobex.restaurant.andr.param;

/**
 * One page of shops or goods that match keyword, or of the shops of category_id.
 */
public class ReqParamsSearchGoodList extends ReqParamsPaging {

    private String keyword;
    private int category_id;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
