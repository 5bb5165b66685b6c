/*
 * Show, click and close events of a native ad, each with the platform and scene.
 */
package com.zeus.ads.api.nativead;

import com.zeus.ads.api.plugin.AdPlatform;

public interface INativeAdListener {

    void onAdShow(AdPlatform platform, String scene);

    void onAdClick(AdPlatform platform, String scene);

    void onAdClose(AdPlatform platform, String scene);
}
