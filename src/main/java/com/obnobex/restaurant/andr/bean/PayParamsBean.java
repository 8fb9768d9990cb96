/*
 * Holds one pay_params string, read and written only through its getter and setter.
 */
package com.obnobex.restaurant.andr.bean;

/**
 *
 * 表明： 用于后台支付时，处理返回参数
 */

public class PayParamsBean {
    private String pay_params;

    public String getPay_params() {
        return pay_params;
    }

    public void setPay_params(String pay_params) {
        this.pay_params = pay_params;
    }
}
