package com.zeus.user.internal;

/**
 * The outcome of a WeChat authorisation.
 */
public interface WXLoginCallback {

    void loginSuccess(String wxCode);

    void loginCancel();

    void loginFailed(int code, String message);
}
