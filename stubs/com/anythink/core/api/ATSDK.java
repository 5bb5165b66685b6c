/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a plain ad-service
 * stand-in. It keeps its start-up settings; once started, a load on a placement fills it unless a
 * test's own call marked the placement empty, which fails with an AdError (or unplayable, whose
 * shows fail so).
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ATSDK {

    private static boolean sStarted;
    private static String sAppId;
    private static Map<String, Object> sCustomMap;
    private static String sChannel;
    private static String sSubChannel;
    private static int sPersonalizedAdStatus;
    private static final Set<String> sEmptyPlacements = ConcurrentHashMap.newKeySet();
    private static final Set<String> sUnplayablePlacements = ConcurrentHashMap.newKeySet();

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setPersonalizedAdStatus(int status) {
        sPersonalizedAdStatus = status;
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        sCustomMap = customMap;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setSubChannel(String subChannel) {
        sSubChannel = subChannel;
    }

    /**
     * This stub does nothing here, while the SDK turns on its network debug logging.
     */
    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * This stub ignores the context and appKey, while the SDK needs the appKey along with the app
     * id.
     */
    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void start() {
        sStarted = true;
    }

    /** For a test: this placement has no ads, so its loads fail. */
    public static void setEmptyPlacement(String placementId) {
        sEmptyPlacements.add(placementId);
    }

    /** For a test: this placement's ads load but fail to play. */
    public static void setUnplayablePlacement(String placementId) {
        sUnplayablePlacements.add(placementId);
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static Map<String, Object> getCustomMap() {
        return sCustomMap;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getSubChannel() {
        return sSubChannel;
    }

    public static int getPersonalizedAdStatus() {
        return sPersonalizedAdStatus;
    }

    /** The error of a load on this placement, or null when it fills. */
    static AdError loadError(String placementId) {
        if (!sStarted) {
            return new AdError("2001", "sdk not started");
        }
        if (placementId == null || placementId.isEmpty() || sEmptyPlacements.contains(placementId)) {
            return new AdError("4001", "no fill for placement " + placementId);
        }
        return null;
    }

    /** The error of a show on this placement, or null when it plays. */
    static AdError playError(String placementId) {
        return sUnplayablePlacements.contains(placementId) ? new AdError("4006", "play failed for placement " + placementId) : null;
    }
}
