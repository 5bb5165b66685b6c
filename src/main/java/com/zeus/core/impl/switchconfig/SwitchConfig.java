package com.zeus.core.impl.switchconfig;

import org.json.JSONObject;

/**
 * The feature switches the Zeus server sends; every switch is off until the config arrives.
 */
public class SwitchConfig {

    private static final SwitchConfig INSTANCE = new SwitchConfig();

    /**
     * volatile so that a config set on the SDK thread is seen by readers on other threads.
     */
    private volatile JSONObject mSwitches = new JSONObject();

    public static SwitchConfig getInstance() {
        return INSTANCE;
    }

    public void update(JSONObject switches) {
        // null resets every switch to off.
        mSwitches = switches == null ? new JSONObject() : switches;
    }

    public boolean isSwitchOn(String key) {
        return mSwitches.optBoolean(key, false);
    }
}
