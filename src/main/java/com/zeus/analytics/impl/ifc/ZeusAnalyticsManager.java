package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.network.HttpClient;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every event to every loaded analytics service; the game's custom events come in here.
 */
public class ZeusAnalyticsManager {

    private static final String TAG = ZeusAnalyticsManager.class.getName();

    /**
     * Rebuilt from the plug-in list on every event, so services get events in settings-file order.
     */
    private static List<AnalyticsServiceAdapter> services() {
        List<AnalyticsServiceAdapter> services = new ArrayList<>();
        for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
            if (plugin instanceof AnalyticsServiceAdapter) {
                services.add((AnalyticsServiceAdapter) plugin);
            }
        }
        return services;
    }

    public static void customEvent(String name) {
        LogUtils.d(TAG, "[customEvent] " + name);
        for (AnalyticsServiceAdapter service : services()) {
            service.customEvent(name);
        }
    }

    public static void loginEvent(LoginEvent event) {
        for (AnalyticsServiceAdapter service : services()) {
            service.loginEvent(event);
        }
    }

    /**
     * Sends to every service without checking iapEventLimit; that check is left to the caller.
     */
    public static void payEvent(PayEvent event) {
        for (AnalyticsServiceAdapter service : services()) {
            service.payEvent(event);
        }
        // Marked after every service has had it, so a later copy of the same payment is dropped.
        if ("channel_pay_success".equals(event.getPayEvent())) {
            AnalyticsServiceUtils.markReported(event);
        }
    }

    public static void adEvent(AdEvent event) {
        for (AnalyticsServiceAdapter service : services()) {
            service.adEvent(event);
        }
    }

    /**
     * Whether the settings file defers the analytics start until a chosen custom event.
     */
    public static boolean isSupportDelayInit() {
        return ZeusSDK.getInstance().getSettings().optBoolean("analyticsDelayInit", false);
    }

    /**
     * A null event name never starts the deferred init, whatever the settings say.
     */
    public static boolean isDelayInitStartInit(String eventName) {
        return isSupportDelayInit() && eventName != null
                && eventName.equals(ZeusSDK.getInstance().getSettings().optString("analyticsDelayInitEvent"));
    }

    /**
     * Tells the Zeus server that the analytics start was deferred.
     */
    public static void uploadInitDelayActivateInfo(String deviceId, String appKey) {
        HttpClient.report("/report/delay_init_activate", reportBody(deviceId, appKey));
    }

    /**
     * Tells the Zeus server that the analytics SDK has started, deferred or not.
     */
    public static void uploadInitDelayStartInitInfo(String deviceId, String appKey) {
        HttpClient.report("/report/delay_init_start", reportBody(deviceId, appKey));
    }

    /**
     * A failed put leaves only the fields added before it, and the body is still sent.
     */
    private static String reportBody(String deviceId, String appKey) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            body.put("appKey", appKey);
            body.put("channel", ZeusSDK.getInstance().getChannelName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
