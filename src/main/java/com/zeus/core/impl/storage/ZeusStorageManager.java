package com.zeus.core.impl.storage;

import com.zeus.core.impl.cache.ZeusCache;

/**
 * Stored flags of the SDK, kept in the SDK's cache.
 */
public class ZeusStorageManager {

    private static final ZeusStorageManager INSTANCE = new ZeusStorageManager();

    public static ZeusStorageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads false for a key that was never saved.
     */
    public boolean getBoolean(String key) {
        return ZeusCache.getInstance().getBoolean(key);
    }
}
