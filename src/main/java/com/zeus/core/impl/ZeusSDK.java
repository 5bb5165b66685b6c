/*
 * Holds the SDK state in one lazily made singleton. init(Application) reads the settings asset
 * into JSON. Then init(application, settings) saves the first launch time, registers the Activity
 * relay and loads each plug-in entry in order, creating it by class name and starting it by its
 * type. After that it starts the network listener, the test-device data and the remote config. The
 * settings, the plug-in list, the permission set and values kept in ZeusCache back the getters the
 * other classes read. Work runs on the main looper or on one daemon background thread.
 */
package com.zeus.core.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.analytics.impl.ifc.AnalyticsServiceAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.config.ConfigManager;
import com.zeus.core.impl.network.NetworkStateListener;
import com.zeus.core.impl.testdevice.TestDeviceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.user.impl.ifc.UserServiceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The core of the SDK: reads the settings file, creates the plug-ins it names, relays the
 * Activity lifecycle and runs work on the main thread or on the SDK's own background thread.
 */
public class ZeusSDK {

    private static final String TAG = ZeusSDK.class.getName();
    private static final String SETTINGS_FILE = "zeus_params.json";
    private static final String KEY_AGREE_PRIVACY_POLICY = "zeus_agree_privacy_policy";
    private static final String KEY_FIRST_LAUNCHED_TIME = "zeus_first_launched_time";
    private static final String KEY_PAY_AMOUNT = "zeus_pay_amount";
    private static ZeusSDK sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A field initializer, so the background thread starts when the singleton is built, before
     * init.
     */
    private final Handler mWorkHandler = startWorkThread();
    private Application mApplication;
    private Context mContext;
    /**
     * Empty until init, so the getters return their defaults before then.
     */
    private JSONObject mSettings = new JSONObject();
    /**
     * Filled only by loadPlugin; readers get copies through getPlugins.
     */
    private final List<Object> mPlugins = new ArrayList<>();
    // Runtime permissions asked for at the first Activity; channel plug-ins may drop some.
    private final Set<String> mPermissions = new LinkedHashSet<>();
    /**
     * Kept in memory only, as is the age, so both reset on each launch.
     */
    private boolean mRealNameCertification;
    private int mPlayerAge;

    private static Handler startWorkThread() {
        HandlerThread thread = new HandlerThread("zeus-sdk");
        // A daemon thread, so it does not hold the process open.
        thread.setDaemon(true);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static synchronized ZeusSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ZeusSDK();
        }
        return sInstance;
    }

    public void init(Application application) {
        // The context is set before the asset is read, because parseAssetsFile needs it.
        mContext = application.getApplicationContext();
        JSONObject settings = new JSONObject();
        try {
            // An absent file gives "", which the JSON parser rejects, so the SDK starts with empty
            // settings and loads no plug-ins.
            settings = new JSONObject(parseAssetsFile(SETTINGS_FILE));
        } catch (JSONException e) {
            LogUtils.e(TAG, "[init] bad settings file " + SETTINGS_FILE, e);
        }
        init(application, settings);
    }

    /**
     * Starts the SDK with these settings, as read from the settings file.
     */
    void init(Application application, JSONObject settings) {
        mApplication = application;
        mContext = application.getApplicationContext();
        mSettings = settings;
        // Added on each init; the set keeps one copy of each and keeps insertion order.
        mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermissions.add(Manifest.permission.READ_PHONE_STATE);
        LogUtils.i(TAG, "[zeus sdk init] appKey=" + getAppKey() + ", channel=" + getChannelName());
        // Only a stored 0 is overwritten, so the time is written once and then kept.
        if (ZeusCache.getInstance().getLong(KEY_FIRST_LAUNCHED_TIME) == 0) {
            ZeusCache.getInstance().saveLong(KEY_FIRST_LAUNCHED_TIME, System.currentTimeMillis());
        }
        application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        JSONArray plugins = mSettings.optJSONArray("plugins");
        // Entries load in array order, which is also the order getPlugin searches.
        for (int i = 0; plugins != null && i < plugins.length(); i++) {
            loadPlugin(plugins.optJSONObject(i));
        }
        NetworkStateListener.registerListener();
        TestDeviceManager.loadTestDeviceFromCache();
        // Without stored consent, this waits for agreePrivacyPolicy, which makes the same request.
        if (isAgreePrivacyPolicy()) {
            TestDeviceManager.requestTestDeviceInfo();
        }
        ConfigManager.requestConfig();
    }

    /**
     * Creates the plug-in named by the entry's "class" and starts it; a class that is not there is
     * logged and left out.
     */
    Object loadPlugin(JSONObject entry) {
        // A null entry gives a null class name; Class.forName then throws, and the entry is logged
        // and skipped like an unknown class.
        String className = entry == null ? null : entry.optString("class");
        try {
            // Needs an accessible no-argument constructor; any failure here falls to the catch.
            Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
            // Added before its init runs, so a plug-in whose init throws stays in the list while
            // this returns null.
            mPlugins.add(plugin);
            LogUtils.i(TAG, "[load plugin] " + className);
            // Only the first matching type is started; a plug-in of none of these types, such as a
            // pay adapter, is kept but not started.
            if (plugin instanceof UserServiceAdapter) {
                ((UserServiceAdapter) plugin).init(mContext);
            } else if (plugin instanceof AnalyticsServiceAdapter) {
                ((AnalyticsServiceAdapter) plugin).init();
            } else if (plugin instanceof IAdPluginAdapter) {
                // Only ad plug-ins get params; a missing params object becomes an empty map.
                JSONObject params = entry.optJSONObject("params");
                ((IAdPluginAdapter) plugin).init(mContext, params == null ? new HashMap<String, String>() : toMap(params));
            }
            return plugin;
        } catch (Exception e) {
            LogUtils.e(TAG, "[load plugin] failed: " + className, e);
            return null;
        }
    }

    /**
     * The "params" of the plug-in entry with this name in the settings file, or null when there
     * are none.
     */
    public Map<String, String> getPluginParams(String name) {
        JSONArray plugins = mSettings.optJSONArray("plugins");
        for (int i = 0; plugins != null && i < plugins.length(); i++) {
            JSONObject entry = plugins.optJSONObject(i);
            JSONObject params = entry == null ? null : entry.optJSONObject("params");
            // Matches the entry's "name", not its class. The first entry with that name and a
            // params object wins, entries without params are skipped, and name must be non-null.
            if (params != null && name.equals(entry.optString("name"))) {
                return toMap(params);
            }
        }
        return null;
    }

    private static Map<String, String> toMap(JSONObject params) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns every value into text, so {"a":1,"b":true} gives "1" and "true".
            map.put(key, params.optString(key));
        }
        return map;
    }

    public List<Object> getPlugins() {
        // A snapshot: later loads do not change a list already returned, and callers cannot change
        // mPlugins.
        return Collections.unmodifiableList(new ArrayList<>(mPlugins));
    }

    /**
     * The first loaded plug-in of this type, or null.
     */
    public <T> T getPlugin(Class<T> type) {
        // Searches in load order, since the snapshot keeps that order.
        for (Object plugin : getPlugins()) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        return null;
    }

    /**
     * Destroys the plug-ins before the app ends.
     */
    public void destroy() {
        // Uses the same type order as loadPlugin; other plug-in types are not told.
        for (Object plugin : getPlugins()) {
            if (plugin instanceof UserServiceAdapter) {
                ((UserServiceAdapter) plugin).destroy();
            } else if (plugin instanceof AnalyticsServiceAdapter) {
                ((AnalyticsServiceAdapter) plugin).destroy();
            } else if (plugin instanceof IAdPluginAdapter) {
                ((IAdPluginAdapter) plugin).destroy();
            }
        }
        NetworkStateListener.unregisterListener();
    }

    public JSONObject getSettings() {
        return mSettings;
    }

    public Context getContext() {
        return mContext;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getAppKey() {
        // A missing key reads as "" here and in the getters below, and the booleans default to
        // false.
        return mSettings.optString("appKey", "");
    }

    public String getChannelName() {
        return mSettings.optString("channelName", "");
    }

    public String getChannelNameTag() {
        return mSettings.optString("channelNameTag", "");
    }

    public String getNotifyUrl() {
        return mSettings.optString("notifyUrl", "");
    }

    public String getZeusServerUrl() {
        return mSettings.optString("zeusServerUrl", "");
    }

    public boolean isDebugMode() {
        return mSettings.optBoolean("debug", false);
    }

    public boolean isLandscapeGame() {
        return mSettings.optBoolean("landscape", false);
    }

    @SuppressLint("HardwareIds")
    public String getAID() {
        // A null id is returned as "".
        String aid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid == null ? "" : aid;
    }

    /**
     * No OAID provider is part of this build, so there is no OAID to give.
     */
    public String getOID() {
        return "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIID() {
        // Without the phone-state grant, no lookup is tried.
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Takes effect only before the first game Activity, since the request is made once, at launch.
     */
    public void removePermission(String permission) {
        mPermissions.remove(permission);
    }

    void requestPermissions(Activity activity) {
        // Nothing is asked before consent, and this runs only at launch, so consent given later
        // does not lead to a request here.
        if (!isAgreePrivacyPolicy()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Asks only for the missing ones, in set order, with request code 0.
            activity.requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    public boolean isAgreePrivacyPolicy() {
        return ZeusCache.getInstance().getBoolean(KEY_AGREE_PRIVACY_POLICY);
    }

    public void setAgreePrivacyPolicy() {
        ZeusCache.getInstance().saveBoolean(KEY_AGREE_PRIVACY_POLICY, true);
    }

    public void setRealNameCertification(boolean certification) {
        mRealNameCertification = certification;
    }

    public boolean isRealNameCertification() {
        return mRealNameCertification;
    }

    public void setPlayerAge(int age) {
        mPlayerAge = age;
    }

    public int getPlayerAge() {
        return mPlayerAge;
    }

    /**
     * The total the player has paid, in cents, over all launches.
     */
    public int getPayAmount() {
        // A negative stored value reads as 0.
        return Math.max(0, ZeusCache.getInstance().getInt(KEY_PAY_AMOUNT));
    }

    /**
     * Synchronized so that two adds cannot both read the old total; a stored 600 plus 300 saves
     * 900.
     */
    public synchronized void addPayAmount(int cents) {
        ZeusCache.getInstance().saveInt(KEY_PAY_AMOUNT, getPayAmount() + cents);
    }

    /**
     * No channel here reports the player's gender, so it is unknown (0).
     */
    public int getPlayerGender() {
        return 0;
    }

    public long getFirstLaunchedTime() {
        return ZeusCache.getInstance().getLong(KEY_FIRST_LAUNCHED_TIME);
    }

    /**
     * Runs on the main thread after the delay; runs with the same delay keep their order.
     */
    public void runOnMainThread(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs on the SDK's one background thread, in the order posted.
     */
    public void post(Runnable runnable) {
        mWorkHandler.post(runnable);
    }

    public void post(Runnable runnable, long delayMillis) {
        // Runs on the same thread as post(Runnable), after at least the delay.
        mWorkHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The text of an asset, or "" when it is absent.
     */
    public String parseAssetsFile(String assetName) {
        // Opening the asset inside the try means a missing asset or an unset context also falls to
        // the catch.
        try (InputStream in = mContext.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes gather over 4096-byte reads and are decoded once at the end, so a UTF-8
            // character split across two reads stays whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.w(TAG, "[parseAssetsFile] " + assetName + " " + e);
            return "";
        }
    }
}
