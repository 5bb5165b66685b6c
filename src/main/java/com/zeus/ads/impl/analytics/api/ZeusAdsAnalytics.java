/*
 * Logs each ad event, counts show_ad events in the core cache and forwards every event to
 * ZeusAnalyticsManager as an AdEvent. adEvent is synchronized, so two calls cannot interleave the
 * read and save of a counter.
 */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

/**
 * Ad events of the ad plug-ins: counts the shows (kept across launches) and hands each event to
 * every analytics service.
 */
public class ZeusAdsAnalytics {

    private static final String TAG = ZeusAdsAnalytics.class.getName();
    private static final String KEY_SHOW_COUNT = "zeus_ads_show_count";
    private static final String KEY_SHOW_REWARD_COUNT = "zeus_ads_show_reward_count";

    public static synchronized void adEvent(AdsEventInfo info) {
        LogUtils.d(TAG, "[adEvent] " + info.eventName + " " + info.adType + " " + info.adPosId);
        if ("show_ad".equals(info.eventName)) {
            // The count is read, raised by one and saved; a VIDEO show also raises the reward
            // count, so a VIDEO show takes 4 and 1 to 5 and 2.
            ZeusCache.getInstance().saveInt(KEY_SHOW_COUNT, getShowAdCount() + 1);
            if (info.adType == AdType.VIDEO) {
                ZeusCache.getInstance().saveInt(KEY_SHOW_REWARD_COUNT, getShowRewardAdCount() + 1);
            }
        }
        AdEvent event = new AdEvent();
        event.setAdEvent(info.eventName);
        // The platform is sent as the enum name, such as TOPON_AD, or as null.
        event.setAdPlat(info.adPlat == null ? null : info.adPlat.name());
        event.setAdSourcePlat(info.adSourcePlat);
        event.setAdExtraPosId(info.adExtraPosId);
        event.setAdPosId(info.adPosId);
        ZeusAnalyticsManager.adEvent(event);
    }

    public static int getShowAdCount() {
        // Math.max keeps the count at zero or above, whatever negative value the cache returns.
        return Math.max(0, ZeusCache.getInstance().getInt(KEY_SHOW_COUNT));
    }

    public static int getShowRewardAdCount() {
        return Math.max(0, ZeusCache.getInstance().getInt(KEY_SHOW_REWARD_COUNT));
    }
}
