/*
 * Runs the SDK the way a game would and prints each result instead of asserting it. The steps are
 * start, consent, sign-in, a purchase through the pay screen, a banner shown and then hidden, and
 * finally the server's request log. Every step is followed by settle or advance, so its callbacks
 * print before the next step begins. beforeStart turns on the launch-privilege switch before the
 * Application exists, so the start's config fetch already carries it.
 */
package com.zeus.game;

import static org.robolectric.Shadows.shadowOf;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.core.impl.privilege.PrivilegeManager;
import com.zeus.core.impl.testdevice.TestDeviceManager;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.PayParams;
import com.zeus.server.ZeusServer;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (see the README): the app as a game runs it, under Robolectric, against the
 * stand-in servers. It prints what comes back.
 */
public class GameStart extends ZeusTestBase {

    @Override
    protected void beforeStart() {
        // Set here rather than in run, because the start's config fetch has already happened by
        // the time run begins.
        ZeusServer.setSwitch("gameLaunchPrivilege", true);
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ZeusSDK sdk = ZeusSDK.getInstance();
        System.out.println("[start] application " + app.getClass().getName() + ", activity " + activity.getClass().getSimpleName());
        // Prints what init took from the settings file: the app key, the channel and the loaded
        // plug-ins.
        System.out.println("[start] appKey=" + sdk.getAppKey() + ", channel=" + sdk.getChannelName() + ", plugins=" + sdk.getPlugins());
        System.out.println("[start] game-centre launch privilege: " + PrivilegeManager.hasGameLaunchPrivilege());

        // Consent lets deferred work run, such as the test-device lookup whose flag prints next.
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        System.out.println("[consent] agreed=" + sdk.isAgreePrivacyPolicy() + ", test device=" + TestDeviceManager.isTestDevice());

        // The player signs in to TapTap (the sign-in stand-in plays that part).
        TapLoginHelper.setAccount(new AccessToken("kid", "token", "mac", "key", "hmac-sha-1"), new Profile("Player", "open-1", "union-1"));
        // The result arrives through the listener during the settle below, with the account set
        // just above.
        ZeusPlatform.getInstance().login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {
                System.out.println("[login] success " + info);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("[login] failed " + code + " " + msg);
            }
        });
        settle();

        // A price of 600 shows up in TapTapChannelTest as an amount of 600 and a payment record of
        // CNY 6.0, so prices are in hundredths.
        PayParams params = new PayParams();
        params.setOrderId("game-order-1");
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setPrice(600);
        PayInfo payInfo = new PayInfo();
        payInfo.setPayParams(params);
        ZeusPlatform.getInstance().pay(payInfo, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult result) {
                System.out.println("[pay] success " + result);
            }

            @Override
            public void onPayCancel() {
                System.out.println("[pay] cancelled");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                System.out.println("[pay] failed " + code + " " + msg);
            }
        });
        settle();
        // The pay screen opens; the player picks a platform. The stand-in pay server keeps the
        // order unpaid, so the query asks at the fourth try and the player confirms.
        MagicPayActivity payScreen = Robolectric.buildActivity(MagicPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The pay screen is built from the intent the pay call started, so it receives that order.
        System.out.println("[pay] pay screen opened for order " + payInfo.getZeusOrderId());
        // Views are found by tag; this tag names the platform the player picks.
        payScreen.getWindow().getDecorView().findViewWithTag("alipay").performClick();
        settle();
        // Advancing in 100 ms steps lets each query and its wait run, so the confirm dialog is the
        // latest dialog afterwards.
        advance(3000);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("magic_pay_confirm").performClick();
        settle();

        // A banner at the bottom of the game screen.
        android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // The banner comes from the plug-in registered for the BANNER type.
        IBannerAd banner = ZeusAds.getInstance().getAdPlugin(AdType.BANNER).getBannerAd(activity, "b_banner_1");
        banner.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("[banner] loaded");
            }

            @Override
            public void onAdError(int code, String msg) {
                System.out.println("[banner] error " + code + " " + msg);
            }

            @Override
            public void onAdShow(AdPlatform platform, String scene) {
                System.out.println("[banner] shown by " + platform + " in scene " + scene);
            }

            @Override
            public void onAdClick(AdPlatform platform, String scene) {
                System.out.println("[banner] clicked");
            }

            @Override
            public void onAdClose(AdPlatform platform, String scene) {
                System.out.println("[banner] closed");
            }
        });
        // Shows into the container added to the content view, under the scene name home, which
        // onAdShow prints.
        banner.show(activity, container, "home");
        settle();
        // Hidden before the test ends; endProcess then clears the SDK state.
        banner.hide();
        System.out.println("[server] requests: " + ZeusServer.requests());
    }
}
