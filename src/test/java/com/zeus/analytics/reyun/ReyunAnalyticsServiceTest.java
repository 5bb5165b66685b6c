/*
 * Checks the Reyun analytics plug-in end to end. Each test drives the SDK's public login, pay, ad,
 * custom-event and screen paths, then compares Tracking.getRecords(), the tracker's calls as
 * readable strings, with the expected calls. The static helpers build the same event objects the
 * channel code sends, so the tests differ only in consent, settings and call order.
 */
package com.zeus.analytics.reyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.reyun.tracking.sdk.Tracking;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.game.GameActivity;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.PayParams;
import com.zeus.server.ZeusServer;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

public class ReyunAnalyticsServiceTest extends ZeusTestBase {

    private static void login(String userId) {
        LoginEvent event = new LoginEvent();
        event.setUserId(userId);
        event.setEvent("login_success");
        ChannelLoginAnalytics.loginAnalytics(event);
    }

    private static PayInfo payInfo(String orderId) {
        PayParams params = new PayParams();
        // A price of 600 comes out as 6.0 in the tracker's payment records, so the plug-in divides
        // by 100.
        params.setPrice(600);
        PayInfo info = new PayInfo();
        info.setZeusOrderId(orderId);
        info.setPayParams(params);
        return info;
    }

    private static void pay(String event, String orderId) {
        // Every pay event reports the platform taptap and the fixed 600 price.
        ChannelPayAnalytics.payAnalytics("taptap", event, payInfo(orderId), null);
    }

    private static void ad(String event, String sourcePlat, String extraPosId, String posId) {
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = event;
        // Every ad here is a VIDEO ad on TOPON_AD; that platform name is what the tracker records
        // when no source platform is given.
        info.adType = AdType.VIDEO;
        info.adPlat = AdPlatform.TOPON_AD;
        info.adSourcePlat = sourcePlat;
        info.adExtraPosId = extraPosId;
        info.adPosId = posId;
        ZeusAdsAnalytics.adEvent(info);
    }

    @Test
    public void nothingBeforeConsentThenOneStartThatReplaysTheLogin() throws Exception {
        // Before consent only the pre-initialisation is recorded; the custom event and the login
        // below add nothing.
        assertEquals(Arrays.asList("preInit reyun_demo_app_key"), Tracking.getRecords());
        ZeusAnalyticsManager.customEvent("level_up");
        login("u1");
        assertEquals(1, Tracking.getRecords().size());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        // Agreeing twice still gives one init, and the login held from before consent is then
        // replayed as a register followed by a login.
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        assertEquals(Arrays.asList("preInit reyun_demo_app_key", "init reyun_demo_app_key taptap_official null debug=true",
                "register u1", "login u1"), Tracking.getRecords());

        // Eight seconds of main-looper time let the delayed device-id step run; its value is then
        // cached under zeus_reyun_deviceId.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        settle();
        assertNotNull(ZeusCache.getInstance().getString("zeus_reyun_deviceId"));
        assertEquals(Tracking.getDeviceId(), ZeusCache.getInstance().getString("zeus_reyun_deviceId"));
    }

    @Test
    public void eventsAfterConsentReachTheTracker() throws Exception {
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        Tracking.getRecords().clear();

        login("u1");
        login("u2");
        pay("channel_call_pay", "z1");
        pay("channel_pay_success", "z1");
        pay("channel_pay_success", "z1");
        pay("channel_return_success", "z1");
        ad("show_ad", "Pangle", "extra9", "pos1");
        ad("click_ad", null, null, "pos1");
        ad("show_ad", null, null, null);
        ZeusAnalyticsManager.customEvent("level_up");
        // Only the first login adds a register, the repeated pay success for z1 is recorded once,
        // and the return success is not recorded. An ad with no source platform falls back to the
        // ad platform name, and one with no position to unknown.
        assertEquals(Arrays.asList("register u1", "login u1", "login u2",
                "paymentStart z1 taptap CNY 6.0", "payment z1 taptap CNY 6.0",
                "adShow Pangle extra9 1", "adClick TOPON_AD pos1", "adShow TOPON_AD unknown 1",
                "event level_up"), Tracking.getRecords());
        assertEquals(2, ZeusAdsAnalytics.getShowRewardAdCount());

        // The game screen, then the pay screen opened and closed: only the game screen is timed.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The sleeps give each visible span of the game screen at least 300 ms of wall-clock time,
        // which the duration check below relies on.
        Thread.sleep(300);
        ZeusPlatform.getInstance().pay(payInfo("z2"), null);
        settle();
        // The game screen pauses and stops while the pay screen started by pay() is in front; no
        // duration is recorded for the pay screen.
        game.pause();
        ActivityController<MagicPayActivity> payScreen = Robolectric.buildActivity(MagicPayActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        game.stop();
        Thread.sleep(200);
        payScreen.pause();
        game.restart().start().resume();
        payScreen.stop().destroy();
        Thread.sleep(300);
        game.pause().stop();
        // Only page durations are kept: one for the game screen before the pay screen and one
        // after its return, each ending in milliseconds.
        Tracking.getRecords().removeIf(record -> !record.startsWith("pageDuration"));
        assertEquals(2, Tracking.getRecords().size());
        for (String record : Tracking.getRecords()) {
            assertTrue(record, record.startsWith("pageDuration com.zeus.game.GameActivity "));
            assertTrue(record, Long.parseLong(record.substring(record.lastIndexOf(' ') + 1)) >= 300);
        }
    }

    @Test
    public void delayedStartWaitsForTheConfiguredEvent() throws Exception {
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        JSONObject settings = settingsFile().put("analyticsDelayInit", true);
        // The zeus_reyun_init entry is removed before restarting with delayed init, so this launch
        // waits instead of starting.
        ZeusCache.getInstance().delete("zeus_reyun_init");
        restartProcess(settings);
        int starts = ZeusServer.requestCount("/report/delay_init_start");
        assertEquals(1, ZeusServer.requestCount("/report/delay_init_activate"));
        ZeusAnalyticsManager.customEvent("level_up");
        assertEquals(Arrays.asList("preInit reyun_demo_app_key"), Tracking.getRecords());

        ZeusAnalyticsManager.customEvent("tutorial_complete");
        settle();
        // tutorial_complete starts the tracker and is itself recorded right after init.
        assertEquals(Arrays.asList("preInit reyun_demo_app_key", "init reyun_demo_app_key taptap_official null debug=true",
                "event tutorial_complete"), Tracking.getRecords());
        assertEquals(starts + 1, ZeusServer.requestCount("/report/delay_init_start"));

        // Once started, a later launch starts at once.
        restartProcess(settings);
        // After a delayed start, the next launch inits at once and sends no second activate
        // report.
        assertTrue(Tracking.getRecords().contains("init reyun_demo_app_key taptap_official null debug=true"));
        assertEquals(1, ZeusServer.requestCount("/report/delay_init_activate"));
    }

    @Test
    public void missingParamsLeaveTheServiceOff() throws Exception {
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        JSONObject settings = settingsFile();
        org.json.JSONArray plugins = settings.getJSONArray("plugins");
        for (int i = 0; i < plugins.length(); i++) {
            plugins.getJSONObject(i).remove("params");
        }
        restartProcess(settings);
        ZeusAnalyticsManager.customEvent("level_up");
        login("u1");
        // Without params even the pre-initialisation is skipped, so nothing at all is recorded.
        assertTrue(Tracking.getRecords().isEmpty());
    }
}
