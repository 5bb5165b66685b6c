/*
 * Holds a static concurrent map from Integer keys to listeners that receive a reward video ad's
 * lifecycle callbacks; being a ConcurrentHashMap, it rejects null keys and values.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

public final class RewardAdRegistry {
    public static final ConcurrentHashMap<Integer, RewardAdListener> listeners = new ConcurrentHashMap<>();

    public interface RewardAdListener {
        void onAdClose();
        void onAdComplete();
        void onAdError(int errorCode, String errorMessage);
        void onAdEvent(RewardAdEvent event);
        void onAdResult(RewardAdResult event);
        void onAdState(RewardAdState event);
        void onAdReport(RewardAdReport event);
        void onAdNotice(RewardAdNotice event);
        void onAdLoaded(TapRewardVideoAd ad);
        void onAdShow();
    }
}
