/*
 * Fetches the app's switch config. It first checks connectivity, then posts the app key and
 * channel name as JSON to the config endpoint and passes the parsed reply to SwitchConfig. With no
 * network it shows the net-error dialog and stops. onNetworkRecovered runs the whole request
 * again, connectivity check included, so it can bring the dialog back if the network is still
 * down.
 */
package com.zeus.core.impl.config;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.HttpClient;
import com.zeus.core.impl.switchconfig.SwitchConfig;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the switch config from the Zeus server. Without a network it shows the net-error
 * dialog, and the fetch runs again when the network comes back.
 */
public class ConfigManager {

    private static final String TAG = ConfigManager.class.getName();

    public static void requestConfig() {
        Context context = ZeusSDK.getInstance().getContext();
        // Checks only that a network is available, not that it is connected.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.w(TAG, "[request config] no network");
            NetworkUtils.showNetErrorDialog();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", ZeusSDK.getInstance().getAppKey());
            body.put("channel", ZeusSDK.getInstance().getChannelName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.loadSwitchConfig(body.toString(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG, "[request config onSuccess] " + data);
                try {
                    // A reply that is not a JSON object throws before update runs, so the previous
                    // switches stay in place.
                    SwitchConfig.getInstance().update(new JSONObject(data));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "[request config] bad config " + data);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure is only logged and is not retried here; a new fetch needs another
                // requestConfig call.
                LogUtils.w(TAG, "[request config onFailed] code=" + code + ", msg=" + msg);
            }
        });
    }

    public static void onNetworkRecovered() {
        LogUtils.d(TAG, "[network recovered] ");
        requestConfig();
    }
}
