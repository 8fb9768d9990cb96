/*
 * Request body that adds user_id and tokens, copied from the stored user's UidAndTokens when the
 * object is built.
 */
package com.obnobex.restaurant.andr.param;

import com.obnobex.restaurant.andr.RestaurantApplication;

public class ReqParamsCheckToken extends ReqParamsSpecial {


    public ReqParamsCheckToken() {
        super();
        // Both fields stay null without stored user info or tokens. A later login does not update
        // an existing instance, so build it after login.
        if (RestaurantApplication.getUserInfo() != null && RestaurantApplication.getUserInfo().getUidAndTokens() != null) {
            this.user_id = RestaurantApplication.getUserInfo().getUidAndTokens().getUser_id();
            this.tokens = RestaurantApplication.getUserInfo().getUidAndTokens().getTokens();
        }
    }

    private String user_id;
    private String tokens;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }
}
