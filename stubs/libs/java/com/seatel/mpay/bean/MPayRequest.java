// Stand-in for the Seatel mPay SDK's payment request (order parameters and result listener).
package com.seatel.mpay.bean;

import com.seatel.mpay.sdk.IMpayListener;

import java.util.HashMap;

public class MPayRequest {

    private HashMap<String, String> parameter;
    private IMpayListener listener;

    public HashMap<String, String> getParameter() {
        return parameter;
    }

    public void setParameter(HashMap<String, String> parameter) {
        this.parameter = parameter;
    }

    public IMpayListener getListener() {
        return listener;
    }

    public void setListener(IMpayListener listener) {
        this.listener = listener;
    }
}
