/*
 * Base request body carrying client_id, api_token and language_type.
 */
package com.obnobex.restaurant.andr.param;

import com.evrinex.base.param.ReqParams;
import com.obnobex.restaurant.andr.RestaurantApplication;

public class ReqParamsSpecial extends ReqParams {

    /**
     * client_id and api_token start null; only their setters fill them.
     */
    protected String client_id;
    protected String api_token;
    protected int language_type;

    public ReqParamsSpecial() {
        super();
        // The language is read once here. An instance built before a language change keeps the old
        // value unless setLanguage_type is called.
        language_type = RestaurantApplication.language;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public int getLanguage_type() {
        return language_type;
    }

    public void setLanguage_type(int language_type) {
        this.language_type = language_type;
    }
}
