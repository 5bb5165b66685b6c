package com.zeus.user.api;

import com.zeus.user.api.entity.ZeusLoginInfo;

/**
 * The outcome of a LoginManager login.
 */
public interface LoginListener {

    void onSuccess(ZeusLoginInfo info);

    void onCancel();

    /**
     * A failure carries a code and a message; a cancel carries neither.
     */
    void onFailed(int code, String msg);
}
