// Stand-in for ShareSDK's per-platform store of the signed-in user's data.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userGender;

    /** "m", "f", or null when unknown. */
    public String getUserGender() {
        return userGender;
    }

    void setUserGender(String userGender) {
        this.userGender = userGender;
    }
}
