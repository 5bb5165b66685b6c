/*
 * Runs the app with the Chaos user and pay services in place of the first two configured plug-ins,
 * and checks how login and pay end. Login goes out to the installed WeChat package and comes back
 * through answer(). That method sends a SendAuth response with the OpenSDK and opens
 * ZeusWXEntryActivity on the resulting intent. Pay goes through MagicPayActivity and its weixin
 * button. Both listeners write one string per callback into results, so one assertion per test
 * checks every outcome and its order.
 */
package com.zeus.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.game.GameActivity;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;
import com.zeus.user.wx.activity.ZeusWXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ChaosChannelTest extends ZeusTestBase {

    /**
     * Shared by the login listener and each pay listener; its toString() is what the tests
     * compare.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The started game screen; pay() takes the pay screen's intent from it.
     */
    private Activity game;

    private final OnChannelLoginListener loginListener = new OnChannelLoginListener() {
        @Override
        public void onLoginSuccess(ChannelUserInfo info) {
            results.add(info.getChannelName() + " " + info.getChannelExtraInfo());
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            results.add("failed " + code + " " + msg);
        }
    };

    /** Starts the app with the Chaos services named in the settings file. */
    private void startChaos(boolean consent) throws Exception {
        JSONObject settings = settingsFile();
        // Indices 0 and 1 are overwritten, so the settings file must list at least two plug-ins.
        settings.getJSONArray("plugins").getJSONObject(0).put("class", "com.zeus.chaos.ChaosUserService");
        settings.getJSONArray("plugins").getJSONObject(1).put("class", "com.zeus.chaos.ChaosPayService");
        settings.getJSONObject("params").put("WX_APP_ID", "wx_demo_app_id");
        // Consent given here is already in place when the restarted process starts.
        if (consent) {
            ZeusPlatform.getInstance().agreePrivacyPolicy();
        }
        restartProcess(settings);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager is what lets the SDK find WeChat
        // installed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Plays WeChat's part: answers the authorisation at the game's WeChat entry. */
    static ZeusWXEntryActivity answer(int errCode, String code, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        // The response travels as a bundle, next to the wx_token_key entry.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.zeus.game";
        args.bundle = bundle;
        MMessageActV2.send(org.robolectric.RuntimeEnvironment.getApplication(), args);
        // The intent started by the send is used to build the entry activity, which handles the
        // response during setup.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ZeusWXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void loginWaitsForConsentThenWeChatsAnswerReachesTheListener() throws Exception {
        installWeChat();
        startChaos(false);
        ZeusPlatform.getInstance().login(loginListener);
        // Before consent the login is held and nothing is launched.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        // Agreeing releases the held login, which opens an activity in the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        ZeusWXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "code-1", null);
        // A success carries the channel name chaos and a JSON extra holding the platform and the
        // returned code.
        assertEquals("[chaos {\"platform\":\"weixin\",\"code\":\"code-1\"}]", results.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatCancelDenialAndErrorsMapToLoginFailures() throws Exception {
        installWeChat();
        startChaos(true);
        ZeusPlatform.getInstance().login(loginListener);
        // A second login while one runs is refused.
        ZeusPlatform.getInstance().login(loginListener);
        // The first call's intent is consumed; no second intent follows.
        shadowOf(app).getNextStartedActivity();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ZeusWXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, null);
        assertTrue(entry.isFinishing());

        ZeusPlatform.getInstance().login(loginListener);
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null);
        ZeusPlatform.getInstance().login(loginListener);
        entry = answer(BaseResp.ErrCode.ERR_SENT_FAILED, null, "sent failed");
        assertTrue(entry.isFinishing());
        // Cancel and denial end with the same code and message; the send failure adds its error
        // code and errStr.
        assertEquals("[failed 301 登录取消, failed 301 登录取消, failed 301 [登录失败] code=-3, msg=sent failed]", results.toString());
    }

    @Test
    public void payEndsOnceInSuccessFailureOrCancel() throws Exception {
        startChaos(true);
        java.util.List<String> analytics = recordAnalytics();
        // C1 is marked paid and C2 cancelled on the server; C3 is left unpaid.
        com.zeus.server.PayServer.markPaid("C1");
        pay("C1");
        com.zeus.server.PayServer.markCancelled("C2");
        pay("C2");
        pay("C3");
        advance(3000);
        // After three seconds the confirm button of the latest dialog is pressed. The third
        // result, for unpaid C3, is failure 12003 carrying the server's JSON reply.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("magic_pay_confirm").performClick();
        settle();
        assertEquals("[paid dev-C1 C1, cancelled, failed 12003 {\"code\":-10104,\"msg\":\"order not paid: unpaid\"}]", results.toString());
        // The analytics recorder sees the paid and cancelled orders with the 600 price unchanged.
        assertTrue(analytics.contains("channel_return_success chaos C1 600"));
        assertTrue(analytics.contains("channel_pay_success chaos C1 600"));
        assertTrue(analytics.contains("channel_pay_cancel chaos C2 600"));
    }

    private void pay(String orderId) throws Exception {
        com.zeus.pay.impl.ifc.entity.PayParams params = new com.zeus.pay.impl.ifc.entity.PayParams();
        // The dev- prefixed id is the channel order id; the success result reports it as
        // getOrderId, next to the Zeus order id.
        params.setOrderId("dev-" + orderId);
        params.setPrice(600);
        com.zeus.pay.impl.ifc.entity.PayInfo info = new com.zeus.pay.impl.ifc.entity.PayInfo();
        info.setZeusOrderId(orderId);
        info.setPayParams(params);
        ZeusPlatform.getInstance().pay(info, new com.zeus.pay.impl.ifc.OnChannelPayListener() {
            @Override
            public void onPaySuccess(com.zeus.pay.impl.ifc.entity.ChannelPayResult result) {
                results.add("paid " + result.getOrderId() + " " + result.getZeusOrderId());
            }

            @Override
            public void onPayCancel() {
                results.add("cancelled");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        });
        // settle() lets the pay request start the pay screen before its intent is read from the
        // game screen.
        settle();
        Activity screen = Robolectric.buildActivity(com.prirara.pay.api.activity.MagicPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Choosing the weixin button starts payment for the order.
        screen.getWindow().getDecorView().findViewWithTag("weixin").performClick();
        settle();
    }
}
