package com.zeus.ads.api.plugin;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;

import java.util.Map;

/**
 * Base of an ad plug-in: the core creates it from the settings file and calls init() with its
 * params; the game gets its ads through ZeusAds. A getter returns null when it cannot give one.
 */
public abstract class IAdPluginAdapter {

    public abstract AdPlatform getAdPlatform();

    public abstract void init(Context context, Map<String, String> params);

    /**
     * ZeusAds hands out the first loaded plug-in for which this returns true.
     */
    public abstract boolean isSupport(AdType adType);

    public abstract IBannerAd getBannerAd(Activity activity, String posId);

    /**
     * Unlike the other getters, the splash takes its title, description and scene up front.
     */
    public abstract ISplashAd getSplashAd(Activity activity, String posId, String title, String desc, String scene);

    public abstract IInterstitialAd getInterstitialAd(Activity activity, String posId);

    public abstract IRewardVideoAd getRewardVideoAd(Activity activity, String posId);

    public abstract IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String posId);

    public abstract INativeAd getNativeAd(Activity activity, String posId);

    /**
     * A native interstitial is served through the interstitial interface.
     */
    public abstract IInterstitialAd getNativeInterstitialAd(Activity activity, String posId);

    /**
     * Frees what the plug-in holds; its ads have their own destroy.
     */
    public abstract void destroy();
}
