/*
 * Process-wide singleton around the WeChat SDK API. init must run first: it stores the app id and
 * callback and registers the app. login then sends an authorisation request, and the onLogin
 * methods forward the answer to the stored callback. Before init or after destroy, the API and
 * callback are null, so login sends nothing and no callback fires.
 */
package com.zeus.user.internal;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zeus.log.api.LogUtils;

/**
 * WeChat login through the WeChat SDK: sends the authorisation request, and hands the answer
 * that ZeusWXEntryActivity receives to the callback.
 */
public class WXManager {

    private static final String TAG = WXManager.class.getName();
    private static WXManager sInstance;

    private IWXAPI mApi;
    private String mAppId;
    private WXLoginCallback mCallback;

    public static synchronized WXManager getInstance() {
        if (sInstance == null) {
            sInstance = new WXManager();
        }
        return sInstance;
    }

    public void init(Context context, String wxAppId, WXLoginCallback callback) {
        mAppId = wxAppId;
        mCallback = callback;
        // The application context is passed, so the singleton keeps no reference to the Activity
        // that called init.
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, false);
        mApi.registerApp(wxAppId);
    }

    public String getAppId() {
        return mAppId;
    }

    public boolean isWXAppInstalled() {
        return mApi != null && mApi.isWXAppInstalled();
    }

    /**
     * Asks WeChat for the player's authorisation; a request that cannot be sent fails at once.
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "zeus_wx_login";
        // With no API, before init or after destroy, sent is false without calling sendReq.
        boolean sent = mApi != null && mApi.sendReq(req);
        LogUtils.d(TAG, "[wx login] sent=" + sent);
        if (!sent) {
            // -1 marks a request that never left; a sent request is answered later through
            // onLoginSuccess, onLoginCancel or onLoginFailed.
            onLoginFailed(-1, "send auth request failed");
        }
    }

    public void onLoginSuccess(String code) {
        if (mCallback != null) {
            mCallback.loginSuccess(code);
        }
    }

    public void onLoginCancel() {
        if (mCallback != null) {
            mCallback.loginCancel();
        }
    }

    public void onLoginFailed(int errCode, String errStr) {
        if (mCallback != null) {
            mCallback.loginFailed(errCode, errStr);
        }
    }

    public void destroy() {
        if (mApi != null) {
            mApi.unregisterApp();
            mApi.detach();
        }
        // Clearing both fields turns later login and callback calls into no-ops until init runs
        // again.
        mApi = null;
        mCallback = null;
    }
}
