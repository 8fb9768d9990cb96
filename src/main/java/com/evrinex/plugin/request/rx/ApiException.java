package com.evrinex.plugin.request.rx;

/**
 * A reply whose envelope code is not success. The code is compared as a string, e.g. "100007"
 * and "100008" for an invalid session; the message is the backend's text for the user.
 */
public class ApiException extends RuntimeException {

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
