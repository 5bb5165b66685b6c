/*
 * Singleton that runs a user login through WeChat and reports the result to one stored
 * LoginListener. init must get a non-empty WeChat app id before login or wxLogin can work;
 * otherwise they report failure code -1. init gives WXManager a callback that updates the
 * "zeus_user_login_record" entry in ZeusCache and then notifies and clears the stored listener.
 * login reads that record: the value 2, written on WeChat success, skips the chooser when WeChat
 * is installed; otherwise LoginActivity opens, and its buttons call back into this class.
 */
package com.zeus.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;
import com.zeus.user.internal.WXLoginCallback;
import com.zeus.user.internal.WXManager;
import com.zeus.user.api.activity.LoginActivity;
import com.zeus.user.api.entity.ZeusLoginInfo;

public class LoginManager {

    private static final String TAG = LoginManager.class.getName();

    private static LoginManager instance;
    private static final Object lock = new Object();

    private LoginListener listener;

    /**
     * Set only by init when it receives a non-empty WeChat app id; login and
     * wxLogin(LoginListener) refuse to start while it is false.
     */
    private boolean initialized;

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消登录回调
     */
    public void cancel() {
        // Does nothing when no login is pending; the chooser's cancel button and the WeChat cancel
        // callback both end up here.
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        WXManager.getInstance().destroy();
        listener = null;
    }

    /**
     * 初始化
     */
    public void init(Context context, String qqAppId, String wxAppId) {
        LogUtils.d(TAG, "[init] qqAppId=" + qqAppId + ",wxAppId=" + wxAppId);
        // With a null or empty wxAppId nothing is registered and initialized keeps its previous
        // value.
        if (!TextUtils.isEmpty(wxAppId)) {
            initialized = true;
            WXLoginCallback callback = new WXLoginCallback() {
                @Override
                public void loginCancel() {
                    // Clearing the record on cancel or failure makes the next login show the
                    // chooser instead of going straight to WeChat.
                    ZeusCache.getInstance().delete("zeus_user_login_record");
                    cancel();
                }

                @Override
                public void loginFailed(int code, String message) {
                    ZeusCache.getInstance().delete("zeus_user_login_record");
                    if (listener != null) {
                        listener.onFailed(code, message);
                        listener = null;
                    }
                }

                @Override
                public void loginSuccess(String wxCode) {
                    ZeusLoginInfo loginInfo = new ZeusLoginInfo();
                    loginInfo.platform = 2;
                    loginInfo.wx_code = wxCode;
                    // The stored value 2 is what login compares against to skip the chooser next
                    // time.
                    ZeusCache.getInstance().saveInt("zeus_user_login_record", 2);
                    if (listener != null) {
                        listener.onSuccess(loginInfo);
                        listener = null;
                    }
                }
            };
            WXManager.getInstance().init(context, wxAppId, callback);
        }
    }

    /**
     * 判断是否安装了QQ
     */
    public boolean isQQAppInstalled() {
        return false;
    }

    /**
     * 判断是否安装了微信
     */
    public boolean isWXAppInstalled() {
        return WXManager.getInstance().isWXAppInstalled();
    }

    /**
     * 登录
     */
    public void login(Activity activity, LoginListener listener) {
        String errorMsg = null;
        if (activity == null) {
            errorMsg = "activity is null";
        } else if (!initialized) {
            errorMsg = "is no init";
        } else {
            // The listener is stored before the flow starts because the result arrives later,
            // through the WeChat callback or the chooser buttons.
            this.listener = listener;

            int record = ZeusCache.getInstance().getInt("zeus_user_login_record");
            LogUtils.d(TAG, "[record login platform] " + record);
            // Example: after an earlier WeChat success the record is 2, so with WeChat installed
            // login calls wxLogin directly; if WeChat was removed or the record holds any other
            // value, the chooser opens.
            if (record == 2 && isWXAppInstalled()) {
                wxLogin();
            } else {
                startLoginActivity(activity);
            }
            return;
        }

        // Errors found before any flow starts go only to the listener passed in; the stored
        // listener is not changed.
        if (listener != null) {
            listener.onFailed(-1, errorMsg);
        }
    }

    /**
     * QQ登录
     */
    public void qqLogin() {
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        // Uses the listener already stored by login; LoginActivity calls this after login has
        // opened it.
        WXManager.getInstance().login();
    }

    /**
     * 微信登录
     */
    public void wxLogin(LoginListener listener) {
        if (initialized) {
            this.listener = listener;
            WXManager.getInstance().login();
        } else if (listener != null){
            listener.onFailed(-1, "is no init");
        }
    }

    private void startLoginActivity(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(activity, LoginActivity.class);
            activity.startActivity(i);
        } else if (listener != null) {
            listener.onFailed(-1, "activity is null");
        }
    }
}
