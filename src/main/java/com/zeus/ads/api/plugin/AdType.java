/*
 * The ad types a plug-in can support, each with a lower-case string value; for example,
 * FULLSCREEN_VIDEO gives fullscreen_video.
 */
package com.zeus.ads.api.plugin;

public enum AdType {
    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE_INTERSTITIAL("native_interstitial"),
    NATIVE("native"),
    VIDEO("video"),
    FULLSCREEN_VIDEO("fullscreen_video");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
