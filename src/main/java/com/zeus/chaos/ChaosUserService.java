/*
 * Serves as the channel user service. It initializes MagicSDK, holds back the ChaosSDK plugin
 * start until the privacy policy is agreed, forwards login to ChaosSDK and passes real-name
 * authentication success on to MagicSDK.
 */
package com.zeus.chaos;

import android.content.Context;

import com.prirara.pay.api.MagicSDK;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.UserServiceAdapter;

/**
 * 登录、实名认证
 */
public class ChaosUserService extends UserServiceAdapter implements AuthCallback, PrivatePolicyCallback {

    /**
     * isSupportMethod checks method names against this array, and names outside it are treated as
     * unsupported.
     */
    private String[] supportedMethods = {
            "realNameCertification",
            "selfRealNameCertification",
            "openIndulgence",
            "userAuth",
            "switchAccount",
            "customLogin",
            "guestLogin"};

    @Override
    public void init(Context context) {
        // 不需申请存储和电话权限
        if (!ZeusSDK.getInstance().getChannelName().contains("bdserving")) {
            ZeusSDK.getInstance().removePermission("android.permission.WRITE_EXTERNAL_STORAGE");
            ZeusSDK.getInstance().removePermission("android.permission.READ_PHONE_STATE");
        }
        // 初始化SDK
        MagicSDK.init(context, ZeusSDK.getInstance().getAppKey());
        // If the policy was agreed earlier, the plugin starts now; otherwise it waits for
        // onPrivacyPolicyAgree. initChaosSDK ignores repeat calls, so together these paths start
        // it once.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            onPrivacyPolicyAgree();
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // 初始化渠道插件
        ChaosSDK.getInstance().initChaosSDK();
    }

    @Override
    public void destroy() {
        MagicSDK.destroy();
    }

    /**
     * 账号登录
     */
    @Override
    public void login(OnChannelLoginListener loginListener) {
        ChaosSDK.getInstance().login(loginListener);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return StringUtils.contain(supportedMethods, methodName);
    }

    @Override
    public void onAuthSuccess() {
        // 实名认证通过
        MagicSDK.onAuthSuccess();
    }
}
