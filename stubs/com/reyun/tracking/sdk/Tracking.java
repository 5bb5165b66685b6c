/*
 * Stand-in for the Reyun tracking SDK, which is not part of this bundle: a small working
 * replacement that keeps what it is told, in order, instead of sending it anywhere. It makes a
 * device id at its start and keeps it in the app's storage, as the real one keeps its own.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracking {

    private static final List<String> sRecords = new CopyOnWriteArrayList<>();
    private static String sDeviceId;
    private static boolean sDebug;

    /** What the tracker was told, one line a call. */
    public static List<String> getRecords() {
        return sRecords;
    }

    public static void preInit(Context context, String appKey) {
        sRecords.add("preInit " + appKey);
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        SharedPreferences prefs = application.getSharedPreferences("reyun_tracking", Context.MODE_PRIVATE);
        sDeviceId = prefs.getString("deviceId", null);
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", sDeviceId).apply();
        }
        sRecords.add("init " + parameters.appKey + " " + parameters.channelId + " " + parameters.oaid + " debug=" + sDebug);
    }

    /** "unknown" until the tracker has started. */
    public static String getDeviceId() {
        return sDeviceId == null ? "unknown" : sDeviceId;
    }

    public static void setRegisterWithAccountID(String accountId) {
        sRecords.add("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        sRecords.add("login " + accountId);
    }

    public static void setPaymentStart(String orderId, String payType, String currency, float amount) {
        sRecords.add("paymentStart " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        sRecords.add("payment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setEvent(String name) {
        sRecords.add("event " + name);
    }

    public static void setAdShow(String adSource, String adPosId, String result) {
        sRecords.add("adShow " + adSource + " " + adPosId + " " + result);
    }

    public static void setAdClick(String adSource, String adPosId) {
        sRecords.add("adClick " + adSource + " " + adPosId);
    }

    public static void setPageDuration(String activityName, long millis) {
        sRecords.add("pageDuration " + activityName + " " + millis);
    }

    public static void exitSdk() {
        sRecords.add("exit");
        sDeviceId = null;
    }
}
