/*
 * Gives every Robolectric test in the SDK a fresh start and an end that leaves no state behind.
 * Before each test, startApp starts and resets the two test servers, calls the beforeStart hook,
 * and only then asks Robolectric for the Application. Under lazy loading that call is what creates
 * the Application, so a subclass can set server switches that the first start will already see.
 * After each test, endProcess drains pending work and resetStatics puts back the singletons and
 * flags of the SDK and its library helpers by reflection. Tests move time only through settle and
 * advance, and restartProcess chains unregister, reset and init to begin a new process on the same
 * Application.
 */
package com.zeus.core.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zeus.server.ZeusServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app from the manifest after the stand-in servers are up, and gives each test a
 * fresh process: the SDK's statics are put back as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class ZeusTestBase {

    /**
     * The Application of the current test, set in startApp once the servers are ready;
     * restartProcess reuses it, so stored data outlives a restart.
     */
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Robolectric's log reaches stdout only when the zeus.log system property is set to any
        // value; otherwise it is dropped.
        org.robolectric.shadows.ShadowLog.stream = System.getProperty("zeus.log") != null ? System.out : null;
        ZeusServer.start();
        // Reset follows start, so counts such as the single /config request checked after start
        // begin from what this test does.
        ZeusServer.reset();
        com.zeus.server.PayServer.start();
        com.zeus.server.PayServer.reset();
        // The hook runs before getApplication, the first access that creates the Application under
        // lazy loading; GameStart uses it to turn on a server switch before the start's config
        // fetch.
        beforeStart();
        app = RuntimeEnvironment.getApplication();
        // Drains the work the Application's start posted, so each test begins after init and its
        // first config fetch.
        settle();
    }

    /** Runs before the Application is created. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void endProcess() throws Exception {
        // Pending SDK and looper work is drained first, so no queued task runs after resetStatics
        // has cleared the state it uses.
        settle();
        resetStatics();
    }

    /** Lets the clock run on by this many milliseconds, settling at every step of 100. */
    public static void advance(long millis) throws InterruptedException {
        // For 250 ms the loop idles for 100, 100 and 50 ms and settles after each; zero or
        // negative millis do nothing. Stepping lets a task that is due in the window post
        // follow-ups that also fall inside it.
        for (long left = millis; left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(left, 100)));
            settle();
        }
    }

    /** Lets the SDK thread and the main looper finish what is due now. */
    public static void settle() throws InterruptedException {
        // Each round waits until a task posted to the SDK thread has run, then idles the main
        // looper; four rounds let work that hops between the two threads several times finish.
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ZeusSDK.getInstance().post(latch::countDown);
            // The 20 s limit turns a stuck SDK thread into a test failure instead of a hang.
            if (!latch.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("SDK thread did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ends this process's SDK and starts it again on the same Application and stored data. */
    protected void restartProcess() throws Exception {
        restartProcess(null);
    }

    /** Starts again with these settings in place of the settings file, when given. */
    protected void restartProcess(JSONObject settings) throws Exception {
        // Order matters: pending work drains first, then the callbacks and listener registered on
        // this Application are removed so the next init's registrations do not add to the old
        // ones, and only then are the singletons cleared.
        settle();
        app.unregisterActivityLifecycleCallbacks(com.zeus.core.impl.ActivityLifecycleManager.getInstance());
        com.zeus.core.impl.network.NetworkStateListener.unregisterListener();
        resetStatics();
        if (settings == null) {
            // getInstance builds a new SDK because sInstance was just cleared, and init reads the
            // settings file from assets.
            ZeusSDK.getInstance().init(app);
        } else {
            // The given object takes the place of the file's contents, as in TapTapChannelTest,
            // which blanks one param.
            ZeusSDK.getInstance().init(app, settings);
        }
        settle();
    }

    /** Loads the recording analytics plug-in, as the start loads a named one; returns what it hears. */
    protected static java.util.List<String> recordAnalytics() throws Exception {
        // EVENTS is a static list shared by every recorder, cleared here so it holds only this
        // test's events; the returned list is the same object and keeps filling.
        AnalyticsRecorder.EVENTS.clear();
        // The entry names the plug-in by class, the same shape a settings entry has.
        ZeusSDK.getInstance().loadPlugin(new JSONObject().put("class", AnalyticsRecorder.class.getName()));
        return AnalyticsRecorder.EVENTS;
    }

    /** Loads the plug-in of this settings entry, as the start loads one. */
    protected static Object loadPlugin(JSONObject entry) {
        return ZeusSDK.getInstance().loadPlugin(entry);
    }

    /** A copy of the settings file, to change for a restart. */
    protected static JSONObject settingsFile() throws Exception {
        // Each call parses the asset again, so changing the returned object leaves the file and
        // other copies untouched.
        return new JSONObject(ZeusSDK.getInstance().parseAssetsFile("zeus_params.json"));
    }

    /**
     * true makes a Wi-Fi network active and false leaves no active network. Only the shadow
     * changes, and receivers learn of it at the next CONNECTIVITY_ACTION broadcast, as
     * NetworkRecoveryTest sends.
     */
    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /**
     * Writes a static field, private ones too; the value must fit the field's type, for example a
     * boxed false for a boolean.
     */
    public static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads a static field the same way, so a test can reach a collection it then clears in place.
     */
    public static Object getStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Puts the statics of the core back as a new process has them. */
    public static void resetStatics() throws Exception {
        // Singletons are nulled so the next getInstance builds a fresh one.
        setStatic("com.zeus.core.impl.ZeusSDK", "sInstance", null);
        setStatic("com.zeus.core.impl.ActivityLifecycleManager", "sInstance", null);
        setStatic("com.zeus.core.api.ZeusPlatform", "sInstance", null);
        setStatic("com.zeus.core.impl.testdevice.TestDeviceManager", "requestStarted", false);
        setStatic("com.zeus.core.impl.testdevice.TestDeviceManager", "testDeviceFlag", false);
        setStatic("com.zeus.core.impl.privilege.PrivilegeManager", "launchListener", null);
        setStatic("com.zeus.core.impl.privilege.PrivilegeManager", "fromGameCenter", false);
        setStatic("com.zeus.core.impl.privilege.PrivilegeManager", "gameCenterLaunch", false);
        setStatic("com.zeus.core.impl.privilege.PrivilegeManager", "normalLaunch", false);
        // networkAvailable goes back to true while most flags here go back to false.
        setStatic("com.zeus.core.impl.network.NetworkStateListener", "networkAvailable", true);
        setStatic("com.zeus.core.impl.network.NetworkStateListener", "receiver", null);
        setStatic("com.zeus.core.impl.utils.NetworkUtils", "sNetErrorDialog", null);
        setStatic("com.zeus.core.impl.utils.NetworkUtils", "sPending", false);
        setStatic("com.zeus.core.impl.utils.NetworkUtils", "sListening", false);
        setStatic("com.zeus.core.impl.realname.RealNameManager", "sCertificationListener", null);
        // The switch config is cleared through its own update(null) rather than by a field write.
        com.zeus.core.impl.switchconfig.SwitchConfig.getInstance().update(null);
        setStatic("com.reyun.tracking.sdk.Tracking", "sDeviceId", null);
        com.reyun.tracking.sdk.Tracking.getRecords().clear();
        setStatic("com.prirara.pay.flow.PayManager", "platforms", null);
        ((java.util.Map<?, ?>) getStatic("com.prirara.pay.flow.PayManager", "paidOrders")).clear();
        setStatic("com.prirara.pay.flow.PayManager", "receiver", null);
        setStatic("com.prirara.pay.flow.PayManager", "context", null);
        setStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        setStatic("com.zeus.taptap.TapTapSDK", "sInstance", null);
        setStatic("com.zeus.chaos.ChaosSDK", "sInstance", null);
        setStatic("com.zeus.user.api.LoginManager", "instance", null);
        setStatic("com.zeus.user.internal.WXManager", "sInstance", null);
        for (String field : new String[]{"sCallback", "sToken", "sProfile", "sNextToken", "sNextProfile", "sNextError", "sClientId"}) {
            setStatic("com.taptap.sdk.TapLoginHelper", field, null);
        }
        setStatic("com.taptap.sdk.TapLoginHelper", "sLoginCount", 0);
        setStatic("com.tapsdk.antiaddictionui.AntiAddictionUIKit", "sCallback", null);
        // -1 and 500 are the values tests later change through setAgeRange and setStartupCode;
        // TapTapChannelTest shows that -1 leads to the uncertified callback.
        setStatic("com.tapsdk.antiaddictionui.AntiAddictionUIKit", "sAgeRange", -1);
        setStatic("com.tapsdk.antiaddictionui.AntiAddictionUIKit", "sNextCode", 500);
        setStatic("com.tapsdk.antiaddictionui.AntiAddictionUIKit", "sUserId", null);
        com.taptap.services.update.TapUpdate.getUpdateChecks().clear();
        // Killed-process records are cleared so a later wasKilled check sees only its own test.
        org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
        setStatic("com.anythink.core.api.ATSDK", "sStarted", false);
        setStatic("com.anythink.core.api.ATSDK", "sAppId", null);
        setStatic("com.anythink.core.api.ATSDK", "sCustomMap", null);
        setStatic("com.anythink.core.api.ATSDK", "sChannel", null);
        setStatic("com.anythink.core.api.ATSDK", "sSubChannel", null);
        setStatic("com.anythink.core.api.ATSDK", "sPersonalizedAdStatus", 0);
        ((java.util.Set<?>) getStatic("com.anythink.core.api.ATSDK", "sEmptyPlacements")).clear();
    }
}
