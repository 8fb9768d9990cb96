// Stand-in for the Seatel mPay SDK's payment task: no payment service here, so every payment is answered as not paid.
package com.seatel.mpay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.seatel.mpay.bean.MPayRequest;
import com.seatel.mpay.bean.MpayResponse;

public class MpayTask {

    /** The msgCode of the stand-in's answer; it never contains "0000" (paid). */
    public static final String CODE_NOT_PAID = "CANCELLED";
    public static final String MESSAGE_NOT_PAID = "mPay is not available here; the order was not paid.";

    private MpayTask() {
    }

    public static MpayTask getInstance(Activity activity) {
        return new MpayTask();
    }

    /** Answers the request's listener on the main looper with an unpaid result. */
    public void pay(MPayRequest request) {
        final IMpayListener listener = request == null ? null : request.getListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMpayResponse(new MpayResponse(CODE_NOT_PAID, MESSAGE_NOT_PAID));
            }
        });
    }

    public void release() {
    }
}
