/*
 * A process-wide concurrent map holds AdListener callbacks by integer key; each listener receives
 * ad error, click, close, show and valid-show notifications.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内 AdListener 注册表，按整数 key 保存对外回调。
 */
public final class AdCallbackRegistry {

    public static final ConcurrentHashMap<Integer, AdListener> listeners = new ConcurrentHashMap<>();

    public interface AdListener {
        void onError(Throwable throwable);

        void onAdClick();

        void onAdClose();

        void onAdShow();

        void onAdValidShow();
    }
}
