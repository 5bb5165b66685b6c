package com.zeus.ads.api.interstitial;

import android.app.Activity;

import com.zeus.ads.api.plugin.OnAdLoadListener;

/**
 * An interstitial that is loaded first and shown for a scene; show can also ask for a reward.
 */
public interface IInterstitialAd {

    void setAdListener(IInterstitialAdListener listener);

    void setAdScene(String scene);

    boolean isReady();

    void load(OnAdLoadListener listener);

    /**
     * With isReward, the listener hears whether the player earned the reward after the close.
     */
    void show(Activity activity, String scene, boolean isReward);

    void destroy();
}
