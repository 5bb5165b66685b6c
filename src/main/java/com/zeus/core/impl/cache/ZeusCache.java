/*
 * Wraps one private SharedPreferences file as a typed key-value store, reached through a single
 * shared instance. Each read and write looks the file up again through the SDK's context, so
 * ZeusSDK must already hold a context before the first call. Writes use apply, so they return
 * before the value reaches disk, while later reads in the same process already see it.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zeus.core.impl.ZeusSDK;

/**
 * Persistent key-value store of the SDK, kept in SharedPreferences so that it lasts across
 * launches. SharedPreferences is safe to use from any thread.
 */
public class ZeusCache {

    private static final String PREFS_NAME = "zeus_cache";
    private static final ZeusCache INSTANCE = new ZeusCache();

    public static ZeusCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ZeusSDK.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false; as with SharedPreferences generally, a key stored under
     * another type throws ClassCastException.
     */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as null.
        return prefs().getString(key, null);
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Returns -1 for a missing key.
     */
    public int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        // A missing key reads as 0, unlike getInt, which gives -1.
        return prefs().getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void delete(String key) {
        prefs().edit().remove(key).apply();
    }
}
