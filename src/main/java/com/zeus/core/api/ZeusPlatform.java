/*
 * The entry points the game calls. Most methods find the first loaded plug-in of the needed type
 * through ZeusSDK and forward to it, wrapping the caller's listener so that side effects come
 * first. Login and pay report to analytics, and pay also adds to the stored pay total before the
 * caller hears of success. A real-name pass notifies every AuthCallback plug-in and the
 * RealNameManager listener before the caller. Calls with no matching plug-in fail at once with -1,
 * or do nothing for optional features; listeners passed in must be non-null, as they are called
 * unchecked.
 */
package com.zeus.core.api;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.entity.LoginEvent;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.realname.RealNameManager;
import com.zeus.core.impl.testdevice.TestDeviceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.PayServiceAdapter;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.UserServiceAdapter;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.UUID;

/**
 * What the game calls; each call goes to the loaded plug-ins.
 */
public class ZeusPlatform {

    private static final String TAG = ZeusPlatform.class.getName();
    private static ZeusPlatform sInstance;

    /**
     * Created lazily, once, under the class lock.
     */
    public static synchronized ZeusPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusPlatform();
        }
        return sInstance;
    }

    /**
     * The Activity the game is on, or null when none is.
     */
    public Activity getActivity() {
        return ActivityLifecycleManager.getInstance().getActivity();
    }

    /**
     * Stores the player's consent and starts what waited for it: each plug-in's deferred init and
     * the test-device request.
     */
    public void agreePrivacyPolicy() {
        LogUtils.d(TAG, "[agreePrivacyPolicy] ");
        // Saved first, so a plug-in that reads isAgreePrivacyPolicy in its callback already sees
        // true.
        ZeusSDK.getInstance().setAgreePrivacyPolicy();
        for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
            if (plugin instanceof PrivatePolicyCallback) {
                ((PrivatePolicyCallback) plugin).onPrivacyPolicyAgree();
            }
        }
        // This is the request that ZeusSDK.init skips while consent is missing.
        TestDeviceManager.requestTestDeviceInfo();
    }

    /**
     * Logs in through the channel; a success is reported to analytics as login_success.
     */
    public void login(final OnChannelLoginListener listener) {
        // The first loaded user plug-in; with none, the caller gets -1 at once.
        UserServiceAdapter userService = ZeusSDK.getInstance().getPlugin(UserServiceAdapter.class);
        if (userService == null) {
            listener.onLoginFailed(-1, "no user service");
            return;
        }
        userService.login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {
                // Only the channel user id and the event name are filled; detail stays null.
                LoginEvent event = new LoginEvent();
                event.setUserId(info.getChannelUserId());
                event.setEvent("login_success");
                // Analytics hears of the login before the caller's listener does.
                ChannelLoginAnalytics.loginAnalytics(event);
                listener.onLoginSuccess(info);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                listener.onLoginFailed(code, msg);
            }
        });
    }

    /**
     * Certifies the player's real name through the channel; a pass is handed to the plug-ins
     * that wait for it.
     */
    public void realNameCertification(final OnChannelRealNameCertificationListener listener) {
        UserServiceAdapter userService = ZeusSDK.getInstance().getPlugin(UserServiceAdapter.class);
        // A plug-in that does not claim this method counts as a failure, with no code or message.
        if (userService == null || !userService.isSupportMethod("realNameCertification")) {
            LogUtils.w(TAG, "[realNameCertification] not supported");
            listener.onCertificationFailed();
            return;
        }
        userService.realNameCertification(new OnChannelRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(int age) {
                // Each AuthCallback plug-in, in load order, hears of the pass before the caller;
                // the failure path skips them.
                for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
                    if (plugin instanceof AuthCallback) {
                        ((AuthCallback) plugin).onAuthSuccess();
                    }
                }
                // The RealNameManager listener is optional and is told before the caller.
                if (RealNameManager.getCertificationListener() != null) {
                    RealNameManager.getCertificationListener().onCertificationSuccess(age);
                }
                listener.onCertificationSuccess(age);
            }

            @Override
            public void onCertificationFailed() {
                if (RealNameManager.getCertificationListener() != null) {
                    RealNameManager.getCertificationListener().onCertificationFailed();
                }
                listener.onCertificationFailed();
            }
        });
    }

    /**
     * Does nothing, silently, without a user plug-in that supports it.
     */
    public void gameComment() {
        UserServiceAdapter userService = ZeusSDK.getInstance().getPlugin(UserServiceAdapter.class);
        if (userService != null && userService.isSupportMethod("gameComment")) {
            userService.gameComment();
        }
    }

    /**
     * Same rule as gameComment.
     */
    public void gameUpdate() {
        UserServiceAdapter userService = ZeusSDK.getInstance().getPlugin(UserServiceAdapter.class);
        if (userService != null && userService.isSupportMethod("gameUpdate")) {
            userService.gameUpdate();
        }
    }

    /**
     * Pays through the channel. A pay info without a Zeus order gets a new one; analytics hears
     * channel_call_pay before and channel_pay_success after a success, whose price is added to
     * the player's total.
     */
    public void pay(final PayInfo payInfo, final OnChannelPayListener listener) {
        // Final, since the success callback reads the pay platform again.
        final PayServiceAdapter payService = ZeusSDK.getInstance().getPlugin(PayServiceAdapter.class);
        if (payService == null) {
            listener.onPayFailed(-1, "no pay service");
            return;
        }
        // An existing order id is kept; a new one is "Z" and the UUID's 32 hex digits, 33
        // characters in all.
        if (TextUtils.isEmpty(payInfo.getZeusOrderId())) {
            payInfo.setZeusOrderId("Z" + UUID.randomUUID().toString().replace("-", ""));
        }
        // channel_call_pay is sent before the channel is asked, with the order id already set.
        ChannelPayAnalytics.payAnalytics(payService.getPayPlatform(), "channel_call_pay", payInfo, null);
        payService.pay(payInfo, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult result) {
                // The price is added to the stored total before analytics and the caller hear of
                // the success; a stored 600 plus a price of 300 gives 900.
                ZeusSDK.getInstance().addPayAmount(payInfo.getPayParams().getPrice());
                ChannelPayAnalytics.payAnalytics(payService.getPayPlatform(), "channel_pay_success", payInfo, null);
                listener.onPaySuccess(result);
            }

            @Override
            public void onPayCancel() {
                // Cancel and failure reach only the caller, with no analytics and no change to the
                // total.
                listener.onPayCancel();
            }

            @Override
            public void onPayFailed(int code, String msg) {
                listener.onPayFailed(code, msg);
            }
        });
    }
}
