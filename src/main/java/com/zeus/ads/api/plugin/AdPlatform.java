package com.zeus.ads.api.plugin;

/**
 * The ad plug-ins.
 */
public enum AdPlatform {
    /**
     * Each ad plug-in reports one of these through getAdPlatform.
     */
    TOPON_AD
}
