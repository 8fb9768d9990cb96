// Stand-in for the Seatel mPay SDK's payment result callback.
package com.seatel.mpay.sdk;

import com.seatel.mpay.bean.MpayResponse;

public interface IMpayListener {

    void onMpayResponse(MpayResponse response);
}
