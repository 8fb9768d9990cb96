package com.evrinex.plugin.request.rx;

/**
 * Envelope of every backend reply: {"code": "200", "msg": "...", "data": ...}. Code "200" is
 * success; any other code is a failure whose msg is meant for the user.
 *
 * @param <T> type of data
 */
public class BaseResponse<T> {

    /** The code of a successful reply. */
    public static final String SUCCESS_CODE = "200";

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
