package com.zeus.ads.api.plugin;

/**
 * The outcome of an ad load.
 */
public interface OnAdLoadListener {

    /**
     * Used by every ad type that has a separate load step.
     */
    void onAdLoaded();

    void onAdError(int code, String msg);
}
