package com.zeus.analytics.impl.ifc.entity;

import java.util.Map;

/**
 * The params of one analytics plug-in from the settings file.
 */
public class AnalyticsParams {

    private final Map<String, String> mParams;

    public AnalyticsParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * Null for an absent key; on a null map every call throws.
     */
    public String getString(String key) {
        return mParams.get(key);
    }
}
