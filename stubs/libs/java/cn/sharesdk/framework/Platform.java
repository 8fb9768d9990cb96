// Stand-in for a ShareSDK sign-in platform: no social service here; showUser answers onCancel unless a stand-in profile was set.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, HashMap<String, Object>> STAND_IN_PROFILES = new HashMap<>();

    /**
     * Sets the user profile that showUser on the platform named platformName answers with
     * (Wechat keys: openid, nickname, headimgurl, sex 1/2, country, province, city; Facebook keys:
     * id, name, gender male/female, picture: {data: {url}}). A null profile makes it answer onCancel again.
     */
    public static void setStandInProfile(String platformName, HashMap<String, Object> profile) {
        synchronized (STAND_IN_PROFILES) {
            if (profile == null) {
                STAND_IN_PROFILES.remove(platformName);
            } else {
                STAND_IN_PROFILES.put(platformName, new HashMap<>(profile));
            }
        }
    }

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** No platform client app is installed here. */
    public boolean isClientValid() {
        return false;
    }

    /** Nothing is ever authorized here, so callers go on to showUser. */
    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
        db.setUserGender(null);
    }

    /** Answers on the main looper: onComplete with the stand-in profile if one is set, else onCancel. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> profile;
        synchronized (STAND_IN_PROFILES) {
            HashMap<String, Object> p = STAND_IN_PROFILES.get(getName());
            profile = p == null ? null : new HashMap<>(p);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    if (l != null) {
                        l.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                    return;
                }
                db.setUserGender(genderOf(profile));
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, profile);
                }
            }
        });
    }

    private static String genderOf(Map<String, Object> profile) {
        Object gender = profile.get("gender");
        if (gender != null) {
            String g = String.valueOf(gender);
            if ("male".equalsIgnoreCase(g) || "m".equalsIgnoreCase(g)) {
                return "m";
            }
            if ("female".equalsIgnoreCase(g) || "f".equalsIgnoreCase(g)) {
                return "f";
            }
        }
        Object sex = profile.get("sex");
        if (sex instanceof Number) {
            int s = ((Number) sex).intValue();
            return s == 1 ? "m" : s == 2 ? "f" : null;
        }
        if (sex != null) {
            String s = String.valueOf(sex);
            return "1".equals(s) ? "m" : "2".equals(s) ? "f" : null;
        }
        return null;
    }
}
