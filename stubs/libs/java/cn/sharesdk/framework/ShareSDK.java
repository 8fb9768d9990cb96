// Stand-in for ShareSDK's registry of sign-in platforms: one instance per platform name.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {
    }

    /** The same instance for a name on every call; null for a platform the stand-in does not know. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (Facebook.NAME.equals(name)) {
                p = new Facebook();
            } else {
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    /** No sign-in dialog is shown here, so the activity is not needed. */
    public static void setActivity(Activity activity) {
    }
}
