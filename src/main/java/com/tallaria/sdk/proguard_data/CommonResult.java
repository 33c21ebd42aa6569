package com.tallaria.sdk.proguard_data;

/**
 * The backend's answer to most calls. {@code code} carries a key where a call hands one back
 * (the SMS key of sendSmsCode).
 */
public class CommonResult<T> {
    private boolean issucc;
    private String msg;
    private String code;
    private T data;

    public boolean isIssucc() {
        return issucc;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
