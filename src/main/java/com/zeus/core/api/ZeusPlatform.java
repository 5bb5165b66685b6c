package com.zeus.core.api;

import android.app.Activity;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.testdevice.TestDeviceManager;
import com.zeus.log.api.LogUtils;

/**
 * What the game calls; each call goes to the loaded plug-ins.
 */
public class ZeusPlatform {

    private static final String TAG = ZeusPlatform.class.getName();
    private static ZeusPlatform sInstance;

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
        ZeusSDK.getInstance().setAgreePrivacyPolicy();
        for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
            if (plugin instanceof PrivatePolicyCallback) {
                ((PrivatePolicyCallback) plugin).onPrivacyPolicyAgree();
            }
        }
        TestDeviceManager.requestTestDeviceInfo();
    }
}
