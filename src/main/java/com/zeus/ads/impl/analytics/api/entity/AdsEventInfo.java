/*
 * Carries one ad event from an ad plug-in to ad analytics as plain public fields with no checks.
 * The network fields, ecpm and revenue keep their defaults when no ad info is known.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * One ad event as the ad plug-ins report it.
 */
public class AdsEventInfo {
    public String eventName;
    public String scene;
    public AdType adType;
    public AdPlatform adPlat;
    public String adPosId;
    public String adSourcePlat;
    public String adSourcePosId;
    public String adExtraPosId;
    public String adShowId;
    public boolean isBiddingAd;
    public float ecpm;
    public float revenue;
    public String currency;
    public String msg;
    public boolean isReward;
}
