/*
 * Checks the SDK's start-up: settings and config read at launch, consent handed to plug-ins,
 * plug-in loading by class name, the lifecycle relay with its current activity, and delayed
 * main-thread runs. beforeStart() sets a server switch before the app starts, so the config
 * fetched at launch already holds it.
 */
package com.zeus.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zeus.core.api.ZeusApplication;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.switchconfig.SwitchConfig;
import com.zeus.game.GameActivity;
import com.zeus.server.ZeusServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ZeusStartTest extends ZeusTestBase {

    /**
     * A plug-in that only counts its consent callbacks.
     */
    public static class ConsentPlugin implements PrivatePolicyCallback {
        int agreed;

        @Override
        public void onPrivacyPolicyAgree() {
            agreed++;
        }
    }

    @Override
    protected void beforeStart() {
        // Runs before the app starts, so the single /config request returns this switch turned on.
        ZeusServer.setSwitch("gameLaunchPrivilege", true);
    }

    @Test
    public void startReadsSettingsFetchesConfigAndHandsConsentToPlugins() throws Exception {
        assertTrue(app instanceof ZeusApplication);
        // These values come from the settings file read at start.
        ZeusSDK sdk = ZeusSDK.getInstance();
        assertEquals("zeus_demo_app_key", sdk.getAppKey());
        assertEquals("taptap", sdk.getChannelName());
        assertTrue(sdk.getFirstLaunchedTime() > 0);
        assertEquals(1, ZeusServer.requestCount("/config"));
        assertTrue(SwitchConfig.getInstance().isSwitchOn("gameLaunchPrivilege"));

        // A plug-in loaded after start still hears consent when it is given later, and exactly
        // once.
        ConsentPlugin plugin = (ConsentPlugin) sdk.loadPlugin(new JSONObject().put("class", ConsentPlugin.class.getName()));
        assertFalse(sdk.isAgreePrivacyPolicy());
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        assertEquals(1, plugin.agreed);
        assertTrue(sdk.isAgreePrivacyPolicy());
    }

    @Test
    public void missingPluginClassIsLeftOut() throws Exception {
        int loaded = ZeusSDK.getInstance().getPlugins().size();
        // An unknown class gives null and leaves the plug-in list as it was.
        assertNull(ZeusSDK.getInstance().loadPlugin(new JSONObject().put("class", "com.zeus.nothing.Here")));
        assertEquals(loaded, ZeusSDK.getInstance().getPlugins().size());
    }

    @Test
    public void lifecycleIsRelayedAndCurrentActivityKept() {
        final List<String> events = new ArrayList<>();
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onCreate(Activity activity) {
                events.add("create");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onStop() {
                // Records whether the activity is still current when stop arrives.
                events.add("stop:" + (ZeusPlatform.getInstance().getActivity() != null));
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(controller.get(), ZeusPlatform.getInstance().getActivity());
        controller.pause().stop().destroy();
        // Pause is not listened for, so it leaves no entry; the activity is still current at stop
        // and cleared after destroy.
        assertEquals("[create, resume, stop:true, destroy]", events.toString());
        assertNull(ZeusPlatform.getInstance().getActivity());
    }

    @Test
    public void mainThreadRunsKeepTheirDelayAndOrder() {
        final List<String> runs = new ArrayList<>();
        ZeusSDK.getInstance().runOnMainThread(() -> runs.add("late"), 1000L);
        // Posted second but with the shorter delay, this run comes first.
        ZeusSDK.getInstance().runOnMainThread(() -> runs.add("early"), 500);
        // At 499 ms neither has run. Another 600 ms, 1099 ms in total, passes both delays, and the
        // two run in delay order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(runs.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[early, late]", runs.toString());
    }
}
