/*
 * Robolectric tests of the TopOn ad plug-in against the ATSDK classes the test can read back. They
 * cover the SDK start after privacy consent and the custom map it sends, malformed app ids, and
 * the load, show, click, close and reward flow of each ad type. A Recorder listener logs every
 * callback as a short string in calls, and tests compare that list as a whole. Views are found by
 * tag or by resource id name, and time is driven by settle and advance.
 */
package com.zeus.ads.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.ATSDK;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.game.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ToponAdTest extends ZeusTestBase {

    /**
     * Listener callbacks in the order they fire, such as "show home" or "error 4001".
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    /**
     * Full-screen FrameLayout that startAds adds to the activity content; banner, splash and
     * native ads are shown in it.
     */
    private FrameLayout container;

    /** One listener for every ad type: each callback is recorded by name. */
    private class Recorder implements IBannerAdListener, ISplashAdListener, IInterstitialAdListener,
            IRewardVideoAdListener, INativeAdListener, IFullScreenVideoAdListener, OnAdLoadListener {
        public void onAdLoaded() {
            calls.add("loaded");
        }

        public void onAdError(int code, String msg) {
            calls.add("error " + code);
        }

        /**
         * Only the scene is kept for a show, so the list tells which scene each show passed on.
         */
        public void onAdShow(AdPlatform platform, String scene) {
            calls.add("show " + scene);
        }

        public void onAdClick(AdPlatform platform, String scene) {
            calls.add("click");
        }

        public void onAdClose(AdPlatform platform, String scene) {
            calls.add("close");
        }

        /**
         * Whether "reward" or "reward failed" appears is how the tests tell if a show earned its
         * reward.
         */
        public void onAdReward() {
            calls.add("reward");
        }

        public void onAdRewardFailed() {
            calls.add("reward failed");
        }

        public void onVideoPlayStart() {
            calls.add("play start");
        }

        public void onVideoPlayFinish() {
            calls.add("play finish");
        }
    }

    /**
     * One recorder serves as both ad listener and load listener, so load results and show events
     * land in one ordered list.
     */
    private final Recorder recorder = new Recorder();

    /**
     * Consent comes first, since the SDK starts only after it; the plug-in returned for BANNER is
     * then used for every ad type in these tests.
     */
    private IAdPluginAdapter startAds() throws Exception {
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ZeusAds.getInstance().getAdPlugin(AdType.BANNER);
    }

    /**
     * Clicks a view of the latest dialog by tag, such as at_ad_body or at_ad_close, then settles.
     */
    private static void tap(String tag) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle();
    }

    /**
     * Resolves the view id by name in the app's package at run time, then looks it up under root.
     */
    private View id(View root, String name) {
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /**
     * Builds a settings plugin entry naming the TopOn class; adAppId is the app id and app key
     * joined by "|".
     */
    private static JSONObject toponEntry(String adAppId) throws Exception {
        return new JSONObject().put("name", "topon").put("class", ToponAd.class.getName())
                .put("params", new JSONObject().put("adAppId", adAppId));
    }

    @Test
    public void sdkStartsOnceAfterConsentWithTheCustomMap() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Before consent the SDK is not started and the ad getters return null.
        IAdPluginAdapter plugin = ZeusAds.getInstance().getAdPlugin(AdType.VIDEO);
        assertFalse(ATSDK.isStarted());
        assertNull(plugin.getBannerAd(activity, "b_banner_1"));
        // Called before the SDK starts, personalizedSwitch(false) leaves the status at 0.
        ZeusAds.getInstance().personalizedSwitch(false);
        assertEquals(0, ATSDK.getPersonalizedAdStatus());

        // Consent alone starts the SDK, with the app id, the taptap channel and the
        // taptap_official sub-channel.
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        assertTrue(ATSDK.isStarted());
        assertEquals("topon_demo_app_id", ATSDK.getAppId());
        assertEquals("taptap", ATSDK.getChannel());
        assertEquals("taptap_official", ATSDK.getSubChannel());
        // A first launch: new_user 1, no pay or ad history, age 0, gender unknown; copying into a
        // TreeMap sorts the keys so the text compare is stable.
        assertEquals("{ad_user=0, age=0, gender=unknown, new_user=1, pay_amount=0, pay_user=0, reward_ad_user=0, "
                + "same_group_day=0, segmentChannel=taptap_official}", new TreeMap<>(ATSDK.getCustomMap()).toString());
        // The same call after the start now sets status 2, and ads can be created.
        ZeusAds.getInstance().personalizedSwitch(false);
        assertEquals(2, ATSDK.getPersonalizedAdStatus());
        assertNotNull(plugin.getBannerAd(activity, "b_banner_1"));

        // A later launch, three days on, of a player who paid and watched ads.
        ZeusCache.getInstance().saveLong("zeus_first_launched_time", System.currentTimeMillis() - 3 * 86400000L);
        // 1250 cents gives pay_amount 12, divided by 100 with the fraction dropped; three days
        // since first launch gives same_group_day 3 and new_user 0.
        ZeusSDK.getInstance().addPayAmount(1250);
        // Two ad shows and one reward show give ad_user 1 and reward_ad_user 1 in the map.
        ZeusCache.getInstance().saveInt("zeus_ads_show_count", 2);
        ZeusCache.getInstance().saveInt("zeus_ads_show_reward_count", 1);
        restartProcess();
        assertEquals("{ad_user=1, age=0, gender=unknown, new_user=0, pay_amount=12, pay_user=1, reward_ad_user=1, "
                + "same_group_day=3, segmentChannel=taptap_official}", new TreeMap<>(ATSDK.getCustomMap()).toString());

        // Age goes in only for a certified player.
        setStatic("com.anythink.core.api.ATSDK", "sStarted", false);
        // Clearing sStarted by reflection lets ATSDK start again when the entry is reloaded.
        ZeusSDK.getInstance().setRealNameCertification(true);
        ZeusSDK.getInstance().setPlayerAge(16);
        loadPlugin(toponEntry("topon_demo_app_id|topon_demo_app_key"));
        // Reloading only the TopOn entry starts ATSDK afresh, and the certified player's age 16 is
        // now in the map.
        assertEquals(16, ATSDK.getCustomMap().get("age"));
    }

    @Test
    public void malformedAppIdLeavesTheSdkUnstarted() throws Exception {
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Three malformed ids: no key part, no id part, and empty; each leaves the SDK unstarted
        // and each getter returning null.
        for (String adAppId : new String[]{"topon_demo_app_id", "|topon_demo_app_key", ""}) {
            JSONObject settings = settingsFile();
            // The TopOn entry is swapped into the settings' plugins array and the process
            // restarted so the new id is parsed on start.
            settings.getJSONArray("plugins").put(3, toponEntry(adAppId));
            restartProcess(settings);
            IAdPluginAdapter plugin = ZeusAds.getInstance().getAdPlugin(AdType.BANNER);
            assertFalse(adAppId, ATSDK.isStarted());
            assertNull(plugin.getBannerAd(activity, "b_banner_1"));
            assertNull(plugin.getRewardVideoAd(activity, "b_reward_1"));
            assertNull(plugin.getNativeAd(activity, "b_native_1"));
        }
    }

    @Test
    public void bannerShowsAt320To50AndHideClosesIt() throws Exception {
        List<String> analytics = recordAnalytics();
        IBannerAd banner = startAds().getBannerAd(activity, "b_banner_1");
        banner.setAdListener(recorder);
        banner.show(activity, container, "home");
        // The banner loads on show, so loaded and show arrive only after settle.
        settle();
        assertEquals("[loaded, show home]", calls.toString());
        View view = container.getChildAt(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, view.getLayoutParams().width);
        // In portrait the banner spans the screen width at 320:50, height width / 6.4; for example
        // 1080 px wide gives 168 px high.
        assertEquals((int) (width / 6.4f), view.getLayoutParams().height);
        // Analytics see request, request success and show in that order, and the show count
        // becomes 1.
        assertEquals("[sdk_request_ad TOPON_AD b_banner_1, sdk_request_ad_success TOPON_AD b_banner_1, show_ad TOPON_AD b_banner_1]", analytics.toString());
        assertEquals(1, ZeusAdsAnalytics.getShowAdCount());

        // hide reports close, removes the banner view and sets the container to GONE.
        banner.hide();
        assertEquals("[loaded, show home, close]", calls.toString());
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        restartProcess(settingsFile().put("landscape", true));
        banner = startAds().getBannerAd(activity, "b_banner_1");
        banner.show(activity, container, "home");
        settle();
        // In landscape the banner is half the screen width.
        assertEquals(width / 2, container.getChildAt(0).getLayoutParams().width);

        // Shown again in another container, the banner moves there.
        FrameLayout other = new FrameLayout(activity);
        banner.show(activity, other, "home");
        settle();
        // The old container is left empty once the banner moves.
        assertEquals(0, container.getChildCount());
        assertEquals(1, other.getChildCount());
    }

    @Test
    public void splashFillsTheContainerWithTheBrandingBarAndClosesOnDismiss() throws Exception {
        // Title and description are cut to 8 and 13 characters: the 10-character title shows its
        // first 8, the 16-character description its first 13.
        ISplashAd splash = startAds().getSplashAd(activity, "b_splash_1", "一二三四五六七八九十", "一二三四五六七八九十一二三四五六", "launch");
        splash.setAdListener(recorder);
        splash.show(activity, container, 5000, "launch");
        View layout = container.getChildAt(0);
        // The splash layout is added at once on show, full height with the logo visible, before
        // settle lets the ad load.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
        assertEquals("一二三四五六七八", ((TextView) id(layout, "zeus_ads_topon_splash_title")).getText().toString());
        assertEquals("一二三四五六七八九十一二三", ((TextView) id(layout, "zeus_ads_topon_splash_desc")).getText().toString());
        assertEquals(View.VISIBLE, id(layout, "zeus_ads_topon_splash_logo_view").getVisibility());

        settle();
        assertEquals("[loaded, show launch]", calls.toString());
        ViewGroup adContainer = (ViewGroup) id(layout, "zeus_ads_topon_splash_container");
        // The ad view sits in the splash container; clicking its close view removes it and reports
        // close.
        assertEquals(1, adContainer.getChildCount());
        adContainer.findViewWithTag("at_ad_body").performClick();
        adContainer.findViewWithTag("at_ad_close").performClick();
        assertEquals("[loaded, show launch, click, close]", calls.toString());
        assertEquals(0, adContainer.getChildCount());
    }

    @Test
    public void interstitialRewardsOnlyAClickedShow() throws Exception {
        IInterstitialAd inters = startAds().getInterstitialAd(activity, "b_inters_1");
        inters.setAdListener(recorder);
        inters.load(recorder);
        settle();
        assertTrue(inters.isReady());
        inters.show(activity, "pause", true);
        // The scene pause is entered as scenario f_inters_pause, the same f_ prefix, type and
        // scene pattern the reward and full-screen video tests show.
        assertEquals("f_inters_pause", ATAdStandIn.getEnteredScenario("b_inters_1"));
        tap("at_ad_body");
        tap("at_ad_close");
        // The reward decision comes 500 ms after the close, and a show that was clicked earns
        // reward.
        advance(500);
        assertEquals("[loaded, show pause, click, close, reward]", calls.toString());

        // The next ad is preloaded a second after the close.
        advance(500);
        assertTrue(inters.isReady());
        calls.clear();
        // The preloaded ad shows with no new load, so no "loaded"; closed without a click it ends
        // in reward failed.
        inters.show(activity, "pause", true);
        tap("at_ad_close");
        advance(500);
        assertEquals("[show pause, close, reward failed]", calls.toString());
    }

    @Test
    public void rewardVideoRewardsAFinishedPlayAfterTheClose() throws Exception {
        IRewardVideoAd reward = startAds().getRewardVideoAd(activity, "b_reward_1");
        reward.setAdListener(recorder);
        reward.load(recorder);
        settle();
        reward.show(activity, "level_end");
        assertEquals("f_reward_level_end", ATAdStandIn.getEnteredScenario("b_reward_1"));
        // Advancing PLAY_MILLIS plays the video to its end, giving play start and play finish
        // before the close.
        advance(ATAdStandIn.PLAY_MILLIS);
        tap("at_ad_close");
        assertEquals("[loaded, show level_end, play start, play finish, close]", calls.toString());
        // The reward is sent 500 ms after the close, and the reward show count rises to 1.
        advance(500);
        assertEquals("[loaded, show level_end, play start, play finish, close, reward]", calls.toString());
        assertEquals(1, ZeusAdsAnalytics.getShowRewardAdCount());

        advance(500);
        calls.clear();
        reward.show(activity, "level_end");
        // Closed mid-play the video gives no play finish and ends in reward failed, yet the show
        // still counts, taking the count to 2.
        tap("at_ad_close");
        advance(1000);
        assertEquals("[show level_end, play start, close, reward failed]", calls.toString());
        assertEquals(2, ZeusAdsAnalytics.getShowRewardAdCount());
    }

    @Test
    public void fullScreenVideoPlaysThroughItsScene() throws Exception {
        List<String> analytics = recordAnalytics();
        IFullScreenVideoAd video = startAds().getFullScreenVideoAd(activity, "b_fullvideo_1");
        video.setAdListener(recorder);
        video.load(recorder);
        settle();
        video.show(activity, "level_start");
        assertEquals("f_fullvideo_level_start", ATAdStandIn.getEnteredScenario("b_fullvideo_1"));
        advance(ATAdStandIn.PLAY_MILLIS);
        tap("at_ad_close");
        // The full-screen video reports play finish but no play start and no reward, and analytics
        // logs play_finish.
        assertEquals("[loaded, show level_start, play finish, close]", calls.toString());
        assertTrue(analytics.contains("play_finish TOPON_AD b_fullvideo_1"));
        assertEquals(1, ZeusAdsAnalytics.getShowAdCount());
    }

    @Test
    public void nativeShowsInTheContainerAndClosesFromItsCloseView() throws Exception {
        INativeAd ad = startAds().getNativeAd(activity, "b_native_1");
        ad.setAdListener(recorder);
        ad.load(recorder);
        settle();
        ad.show(activity, container, "home");
        settle();
        assertEquals("[loaded, show home]", calls.toString());
        // The title view shows the loaded ad's title; clicking the image and then the close view
        // reports click and close and hides the container.
        assertEquals("Stand-in ad", ((TextView) id(container, "zeus_ads_topon_native_ad_title")).getText().toString());
        id(container, "zeus_ads_topon_native_ad_image").performClick();
        id(container, "zeus_ads_topon_native_ad_close").performClick();
        assertEquals("[loaded, show home, click, close]", calls.toString());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void nativeInterstitialOpensItsDialogAndClosesIt() throws Exception {
        IInterstitialAd ad = startAds().getNativeInterstitialAd(activity, "b_native_2");
        ad.setAdListener(recorder);
        ad.load(recorder);
        settle();
        ad.show(activity, "pause", true);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The native interstitial opens its own ToponNativeInterstitialAdDialog, where the bottom
        // area counts as a click.
        assertTrue(dialog instanceof ToponNativeInterstitialAdDialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        id(root, "zeus_ads_topon_native_bottom").performClick();
        id(root, "zeus_ads_topon_native_ad_close").performClick();
        // 800 ms after the close the dialog is gone and the reward, earned by the click, has been
        // sent.
        advance(800);
        assertFalse(dialog.isShowing());
        assertEquals("[loaded, show pause, click, close, reward]", calls.toString());

        // Closing without a click earns nothing.
        calls.clear();
        ad.show(activity, "pause", true);
        settle();
        // The same dialog is shown again; closing it without a click ends in reward failed.
        id(dialog.getWindow().getDecorView(), "zeus_ads_topon_native_ad_close").performClick();
        advance(800);
        assertEquals("[show pause, close, reward failed]", calls.toString());
    }

    @Test
    public void loadAndShowErrors() throws Exception {
        IAdPluginAdapter plugin = startAds();
        IRewardVideoAd reward = plugin.getRewardVideoAd(activity, "b_reward_1");
        reward.setAdListener(recorder);
        reward.show(activity, "level_end");
        reward.load(recorder);
        reward.load(recorder);
        // Of a show before any load and two loads in a row, two calls fail at once with -1 before
        // anything settles.
        assertEquals("[error -1, error -1]", calls.toString());
        settle();

        calls.clear();
        // A placement with no fill fails its load with 4001.
        ATSDK.setEmptyPlacement("b_empty");
        IInterstitialAd empty = plugin.getInterstitialAd(activity, "b_empty");
        empty.load(recorder);
        settle();
        assertEquals("[error 4001]", calls.toString());

        calls.clear();
        // An unplayable placement still loads, but its show fails with 4006.
        ATSDK.setUnplayablePlacement("b_unplayable");
        IRewardVideoAd unplayable = plugin.getRewardVideoAd(activity, "b_unplayable");
        unplayable.setAdListener(recorder);
        unplayable.load(recorder);
        settle();
        unplayable.show(activity, "level_end");
        assertEquals("[loaded, error 4006]", calls.toString());

        calls.clear();
        // With the network off, loads fail at once with -1, with no settle needed.
        setNetwork(false);
        plugin.getNativeAd(activity, "b_native_1").load(recorder);
        plugin.getInterstitialAd(activity, "b_inters_1").load(recorder);
        assertEquals("[error -1, error -1]", calls.toString());
    }

    @Test
    public void sceneIdsAndNetworkNames() {
        // Each row is ad type, placement, scene and expected id; an unknown placement, an unknown
        // or null scene, or BANNER with the reward placement gives an empty string.
        String[][] lookups = {
                {"VIDEO", "b_reward_1", "level_end", "f_reward_level_end"},
                {"INTERSTITIAL", "b_inters_1", "pause", "f_inters_pause"},
                {"FULLSCREEN_VIDEO", "b_fullvideo_1", "level_start", "f_fullvideo_level_start"},
                {"VIDEO", "b_other", "level_end", ""},
                {"VIDEO", "b_reward_1", "unknown_scene", ""},
                {"VIDEO", "b_reward_1", null, ""},
                {"BANNER", "b_reward_1", "level_end", ""}};
        for (String[] row : lookups) {
            assertEquals(row[3], com.zeus.ads.topon.utils.TopOnAdUtils.getSceneId(AdType.valueOf(row[0]), row[1], row[2]));
        }
        // Network firm id 15 maps to csj; an unknown id such as 99 comes back as
        // unknown-NetworkFirmId-99.
        assertEquals("csj", com.zeus.ads.topon.utils.TopOnAdUtils.getNetWorkName(15));
        assertEquals("unknown-NetworkFirmId-99", com.zeus.ads.topon.utils.TopOnAdUtils.getNetWorkName(99));
    }
}
