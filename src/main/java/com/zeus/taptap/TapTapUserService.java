/*
 * Exposes the TapTap plugin as a Zeus user service. It initializes and destroys MagicSDK and
 * forwards login, real-name, review, update, privacy-consent and auth calls to the shared
 * TapTapSDK instance.
 */
package com.zeus.taptap;

import android.content.Context;

import com.prirara.pay.api.MagicSDK;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.UserServiceAdapter;

public class TapTapUserService extends UserServiceAdapter implements PrivatePolicyCallback, AuthCallback {

    /**
     * isSupportMethod answers true only for names in this list; any other name is reported as
     * unsupported.
     */
    private String[] supportedMethods = {
            "realNameCertification",
            "openIndulgence",
            "gameComment",
            "gameUpdate",
            "userAuth"
    };

    @Override
    public void init(Context context) {
        // MagicSDK is initialized with the Zeus app key before TapTapSDK.initSDK, which creates
        // the callback later handed to MagicSDK.pay.
        MagicSDK.init(context, ZeusSDK.getInstance().getAppKey());
        TapTapSDK.getInstance().initSDK(context);
    }

    @Override
    public void destroy() {
        // Only MagicSDK is torn down; TapTapSDK has no teardown step.
        MagicSDK.destroy();
    }

    @Override
    public void onPrivacyPolicyAgree() {
        TapTapSDK.getInstance().onPrivacyPolicyAgree();
    }

    @Override
    public void login(OnChannelLoginListener listener) {
        TapTapSDK.getInstance().login(listener);
    }

    @Override
    public void realNameCertification(OnChannelRealNameCertificationListener listener) {
        TapTapSDK.getInstance().realNameCertification(listener);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return StringUtils.contain(supportedMethods, method);
    }

    @Override
    public void onAuthSuccess() {
        // Auth success is passed to both MagicSDK and TapTapSDK.
        MagicSDK.onAuthSuccess();
        TapTapSDK.getInstance().onAuthSuccess();
    }

    @Override
    public void gameComment() {
        TapTapSDK.getInstance().gameComment();
    }

    @Override
    public void gameUpdate() {
        TapTapSDK.getInstance().gameUpdate();
    }
}
