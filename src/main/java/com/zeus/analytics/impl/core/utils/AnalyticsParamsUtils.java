package com.zeus.analytics.impl.core.utils;

import com.zeus.core.impl.ZeusSDK;

import java.util.Map;

/**
 * Looks up the plug-in entry by its "name", not by its "class".
 */
public class AnalyticsParamsUtils {

    /**
     * The params of the analytics plug-in with this name in the settings file, or null when there
     * are none.
     */
    public static Map<String, String> getParams(String name) {
        return ZeusSDK.getInstance().getPluginParams(name);
    }
}
