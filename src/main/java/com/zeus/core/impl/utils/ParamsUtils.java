package com.zeus.core.impl.utils;

import com.zeus.core.impl.ZeusSDK;

import org.json.JSONObject;

/**
 * Channel parameters from the "params" object of the settings file.
 */
public class ParamsUtils {

    /**
     * Returns "" for a missing key.
     */
    public static String getString(String key) {
        // A settings file with no "params" object gives "" for every key, the same as a missing
        // key.
        JSONObject params = ZeusSDK.getInstance().getSettings().optJSONObject("params");
        return params == null ? "" : params.optString(key, "");
    }
}
