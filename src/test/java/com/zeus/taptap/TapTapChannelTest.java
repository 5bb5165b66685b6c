/*
 * Checks the channel plug-in end to end through the ZeusPlatform calls a game makes: sign-in,
 * real-name age bands, anti-addiction startup codes, review and update, and payment. Each listener
 * appends one line to results, so a test compares the sequence of outcomes as strings. startGame
 * agrees to the privacy policy before the activity starts, or not, which decides whether the
 * plug-in's deferred init has already run. The sign-in and anti-addiction helpers are primed
 * through their static setters before the call under test, and resetStatics clears them between
 * tests.
 */
package com.zeus.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.reyun.tracking.sdk.Tracking;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.game.GameActivity;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.PayParams;
import com.zeus.server.PayServer;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TapTapChannelTest extends ZeusTestBase {

    /**
     * One list for all listeners; a test clears it between steps when it checks the next outcome
     * on its own.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The activity from startGame, used to read started intents and to check finishing.
     */
    private Activity game;

    private final OnChannelLoginListener loginListener = new OnChannelLoginListener() {
        @Override
        public void onLoginSuccess(ChannelUserInfo info) {
            // Channel name, user id, user name and extra info, separated by spaces; the extra info
            // is the token JSON that the first test parses.
            results.add(info.getChannelName() + " " + info.getChannelUserId() + " " + info.getChannelUserName() + " " + info.getChannelExtraInfo());
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            results.add("failed " + code);
        }
    };

    private final OnChannelRealNameCertificationListener certificationListener = new OnChannelRealNameCertificationListener() {
        @Override
        public void onCertificationSuccess(int age) {
            results.add("age " + age);
        }

        @Override
        public void onCertificationFailed() {
            results.add("uncertified");
        }
    };

    private final OnChannelPayListener payListener = new OnChannelPayListener() {
        @Override
        public void onPaySuccess(ChannelPayResult result) {
            results.add("paid " + result.getOrderId() + " " + result.getZeusOrderId() + " " + result.getProductId()
                    + " " + result.getProductName() + " " + result.getDeveloperPayload());
        }

        @Override
        public void onPayCancel() {
            results.add("pay cancelled");
        }

        @Override
        public void onPayFailed(int code, String msg) {
            results.add("pay failed " + code + " " + msg);
        }
    };

    /**
     * Sets the account the next sign-in returns; the first test checks its five token fields in
     * this order.
     */
    private static void signIn() {
        TapLoginHelper.setAccount(new AccessToken("kid1", "at1", "mac", "mk1", "hmac-sha-1"), new Profile("Player", "open-1", "union-1"));
    }

    /**
     * Consent before setup means the plug-in starts fully at launch; without it, the plug-in waits
     * for a later agreement.
     */
    private void startGame(boolean consent) throws Exception {
        if (consent) {
            ZeusPlatform.getInstance().agreePrivacyPolicy();
        }
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
    }

    @Test
    public void loginBeforeConsentWaitsForTheDeferredInitAndReturnsTheAccount() throws Exception {
        List<String> analytics = recordAnalytics();
        startGame(false);
        signIn();
        ZeusPlatform.getInstance().login(loginListener);
        settle();
        // No sign-in has opened yet, because the login waits for the deferred init.
        assertEquals(0, TapLoginHelper.getLoginCount());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("taptap open-1 Player "));
        // What follows the fixed prefix is the token JSON, whose fields must match those passed to
        // signIn.
        JSONObject token = new JSONObject(results.get(0).substring("taptap open-1 Player ".length()));
        assertEquals("kid1 at1 mac mk1 hmac-sha-1", token.getString("kid") + " " + token.getString("access_token") + " "
                + token.getString("token_type") + " " + token.getString("mac_key") + " " + token.getString("mac_algorithm"));
        // The analytics plug-in sees the channel start, the channel success and the SDK's own
        // success with the open id.
        assertEquals("[channel_login_start , channel_login_return_success , login_success open-1]", analytics.toString());
        assertTrue(Tracking.getRecords().contains("login open-1"));
    }

    @Test
    public void cancelAndErrorShowTheToastAndOpenTheLoginAgainAfter500ms() throws Exception {
        startGame(true);
        ZeusPlatform.getInstance().login(loginListener);
        settle();
        // Consent was given at start, so the sign-in opens at once.
        assertEquals(1, TapLoginHelper.getLoginCount());
        // A second login while one runs is ignored.
        ZeusPlatform.getInstance().login(loginListener);
        // At 499 ms there is still one sign-in and no toast.
        advance(499);
        assertEquals(1, TapLoginHelper.getLoginCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        TapLoginHelper.setLoginError(new AccountGlobalError(-1, "network"));
        // This 1 ms completes 500 ms since the first sign-in opened: the error set above is
        // returned, the toast shows and a second sign-in opens.
        advance(1);
        assertEquals("进入游戏前请先登录TapTap账号噢~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TapLoginHelper.getLoginCount());
        signIn();
        // Once the account is set, 500 ms more brings three sign-ins in all, two toasts and a
        // single success.
        advance(500);
        assertEquals(3, TapLoginHelper.getLoginCount());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("taptap open-1"));
    }

    @Test
    public void ageBandsGiveAgesAndAPassReachesThePayModule() throws Exception {
        startGame(true);
        // Each row holds the range given to the kit and the age the SDK reports; for example,
        // range 8 reports 15 and range 18 reports 18.
        int[][] bands = {{0, 7}, {8, 15}, {16, 16}, {18, 18}};
        for (int[] band : bands) {
            AntiAddictionUIKit.setAgeRange(band[0]);
            ZeusPlatform.getInstance().realNameCertification(certificationListener);
            settle();
            assertEquals("age " + band[1], results.get(results.size() - 1));
            assertEquals(band[1], ZeusSDK.getInstance().getPlayerAge());
        }
        assertTrue(ZeusSDK.getInstance().isRealNameCertification());
        // The user id handed to the kit is the SDK's AID.
        assertEquals(ZeusSDK.getInstance().getAID(), AntiAddictionUIKit.getUserId());
        // Each pass refreshes the pay platforms through MagicSDK.onAuthSuccess.
        assertEquals(4, PayServer.requestCount("/platforms"));

        // -1, the value resetStatics restores, leads to the failure callback.
        AntiAddictionUIKit.setAgeRange(-1);
        ZeusPlatform.getInstance().realNameCertification(certificationListener);
        settle();
        assertEquals("uncertified", results.get(results.size() - 1));
    }

    @Test
    public void antiAddictionCodesRestartOrEndTheGame() throws Exception {
        startGame(true);
        // Code 9002 makes certification fail with a toast about real-name rules.
        AntiAddictionUIKit.setStartupCode(9002);
        ZeusPlatform.getInstance().realNameCertification(certificationListener);
        settle();
        advance(500);
        assertEquals("根据国家相关规定，玩家进入游戏需要实名认证！", ShadowToast.getTextOfLatestToast());
        assertEquals("[uncertified]", results.toString());

        // Codes 1050, 1100 and 1030 each end the game with a toast after 500 ms and the process
        // marked killed; 1100 and 1030 share one text.
        String[][] endings = {{"1050", "根据国家相关规定，您属于未成年人，游戏时长已用完，不可以进入游戏！"},
                {"1100", "根据国家相关规定，您属于未成年人，当前时间段不可以进入游戏！"},
                {"1030", "根据国家相关规定，您属于未成年人，当前时间段不可以进入游戏！"}};
        for (String[] ending : endings) {
            // Cleared each round, so wasKilled reflects only the current code.
            org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
            AntiAddictionUIKit.setStartupCode(Integer.parseInt(ending[0]));
            ZeusPlatform.getInstance().realNameCertification(certificationListener);
            advance(500);
            assertEquals(ending[1], ShadowToast.getTextOfLatestToast());
            assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));
        }
        // Checked once after all three codes: the game activity is finishing.
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameCommentOpensTheReviewAndGameUpdateAsksTheUpdater() throws Exception {
        startGame(false);
        ZeusPlatform.getInstance().gameComment();
        ZeusPlatform.getInstance().gameUpdate();
        // Before consent, both calls do nothing: no activity is started and no update check is
        // recorded.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(TapUpdate.getUpdateChecks().isEmpty());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        ZeusPlatform.getInstance().gameComment();
        Intent review = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link carries the app id from the settings file, as the restart below confirms
        // by blanking it.
        assertTrue(review.getDataString().contains("app_id=170331"));
        ZeusPlatform.getInstance().gameUpdate();
        assertEquals(game, TapUpdate.getUpdateChecks().get(0));

        // settingsFile is called twice because each call returns a new copy; the inner put returns
        // the second copy's params, which then replace the first copy's params.
        restartProcess(settingsFile().put("params", settingsFile().getJSONObject("params").put("TapTap_AppId", "")));
        startGame(true);
        ZeusPlatform.getInstance().gameComment();
        // With an empty app id, the review opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private MagicPayActivity pay(String orderId) throws Exception {
        PayParams params = new PayParams();
        // The developer order id is dev- plus the Zeus order id, which the success line shows as
        // dev-Z1 Z1.
        params.setOrderId("dev-" + orderId);
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setPrice(600);
        params.setDeveloperPayload("payload");
        PayInfo info = new PayInfo();
        info.setZeusOrderId(orderId);
        info.setPayParams(params);
        ZeusPlatform.getInstance().pay(info, payListener);
        settle();
        // The pay call starts the pay screen from the game activity; the screen is built from that
        // intent and a platform is picked.
        MagicPayActivity screen = Robolectric.buildActivity(MagicPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        screen.getWindow().getDecorView().findViewWithTag("alipay").performClick();
        settle();
        return screen;
    }

    @Test
    public void payEndsInSuccessFailureOrCancel() throws Exception {
        List<String> analytics = recordAnalytics();
        startGame(true);
        // With Z1 marked paid, success arrives during pay() itself, with no clock advance.
        PayServer.markPaid("Z1");
        pay("Z1");
        assertEquals("[paid dev-Z1 Z1 gem_60 60 gems payload]", results.toString());
        // The amount counts only the paid order, so it is still 600 after the failure and the
        // cancel below.
        assertEquals(600, ZeusSDK.getInstance().getPayAmount());
        assertEquals("[channel_call_pay taptap Z1 600, channel_pay_success taptap Z1 600, channel_return_success taptap Z1 600]",
                analytics.toString());
        // The price of 600 is recorded as CNY 6.0.
        assertTrue(Tracking.getRecords().contains("payment Z1 taptap CNY 6.0"));

        results.clear();
        pay("Z2");
        // Z2 stays unpaid: once the queries have run, the confirm dialog appears, and confirming
        // reports failure 12003 with the server's answer as the message.
        advance(3000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("magic_pay_confirm").performClick();
        settle();
        assertEquals("[pay failed 12003 {\"code\":-10104,\"msg\":\"order not paid: unpaid\"}]", results.toString());

        results.clear();
        PayServer.markCancelled("Z3");
        pay("Z3");
        assertEquals("[pay cancelled]", results.toString());
        assertEquals(600, ZeusSDK.getInstance().getPayAmount());
        assertFalse(analytics.contains("channel_pay_success taptap Z3 600"));
    }
}
