// Stand-in for the Baidu map SDK's initializer: there is no Baidu service here, so both calls do nothing.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }

    public static void setHttpsEnable(boolean enable) {
    }
}
