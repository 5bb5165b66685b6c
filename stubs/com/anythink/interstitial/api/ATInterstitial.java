/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: an interstitial. A
 * filled ad shows as a full-screen placeholder whose video ends after ATAdStandIn.PLAY_MILLIS; a
 * tap is a click and its close button closes it.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.AdError;

public class ATInterstitial {

    private final String mPlacementId;
    private ATInterstitialListener mListener;
    private boolean mReady;

    /**
     * The context is ignored in this stub, while the real SDK's interstitial uses it to load ads.
     */
    public ATInterstitial(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        ATAdStandIn.enterScenario(placementId, scenarioId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void load() {
        ATAdStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATAdStandIn.loadError(mPlacementId);
                mReady = error == null;
                if (mListener == null) {
                    return;
                }
                if (error != null) {
                    mListener.onInterstitialAdLoadFail(error);
                } else {
                    mListener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, String scenarioId) {
        if (!mReady) {
            return;
        }
        mReady = false;
        final ATAdInfo info = ATAdStandIn.adInfo(mPlacementId);
        final Runnable videoEnd = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialAdVideoEnd(info);
                }
            }
        };
        ATAdStandIn.showFullScreen(activity, "Interstitial", new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialAdClicked(info);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ATAdStandIn.cancel(videoEnd);
                if (mListener != null) {
                    mListener.onInterstitialAdClose(info);
                }
            }
        });
        if (mListener != null) {
            mListener.onInterstitialAdShow(info);
            mListener.onInterstitialAdVideoStart(info);
        }
        ATAdStandIn.postDelayed(videoEnd, ATAdStandIn.PLAY_MILLIS);
    }
}
