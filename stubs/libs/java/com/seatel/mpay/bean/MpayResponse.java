// Stand-in for the Seatel mPay SDK's payment result (msgCode "0000" means paid).
package com.seatel.mpay.bean;

public class MpayResponse {

    private final String msgCode;
    private final String msgInfo;

    public MpayResponse(String msgCode, String msgInfo) {
        this.msgCode = msgCode;
        this.msgInfo = msgInfo;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
