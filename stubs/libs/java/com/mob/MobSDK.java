// Stand-in for MobSDK's entry point: there is no Mob service here, so init does nothing.
package com.mob;

import android.content.Context;

public final class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context) {
    }
}
