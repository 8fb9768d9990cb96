/*
 * Holds the old and new password for a password change, extending ReqParamsCheckToken. No hashing
 * happens here, so callers must set the md5 values themselves.
 */
package com.obnobex.restaurant.andr.param;

/**
 * Changes the password; both passwords are sent as their md5.
 */
public class ReqParamsEditPw extends ReqParamsCheckToken {

    private String old_password;
    private String new_password;

    public String getOld_password() {
        return old_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }
}
