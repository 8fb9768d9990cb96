package com.obnobex.restaurant.andr.param;

/**
 * Edits one user field: flag 1 nickname, 2 sex ("1" male, "2" female), 4 email; newValue is the
 * new value. flag 0 is the avatar, sent as a multipart form (ReqParamsEditUserAvatar).
 */
public class ReqParamsEditUserInfo extends ReqParamsCheckToken {

    private int flag;
    private String newValue;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
