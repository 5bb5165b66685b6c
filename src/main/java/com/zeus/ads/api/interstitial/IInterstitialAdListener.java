/*
 * Events of an interstitial ad; the reward pair reports whether a show in reward mode earned the
 * reward.
 */
package com.zeus.ads.api.interstitial;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IInterstitialAdListener {

    void onAdError(int code, String msg);

    void onAdShow(AdPlatform platform, String scene);

    void onAdClick(AdPlatform platform, String scene);

    void onAdClose(AdPlatform platform, String scene);

    void onAdReward();

    void onAdRewardFailed();
}
