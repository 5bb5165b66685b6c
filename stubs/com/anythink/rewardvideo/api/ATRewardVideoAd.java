/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a reward video. A
 * filled ad shows as a full-screen placeholder; its play ends, with the reward, after
 * ATAdStandIn.PLAY_MILLIS. A tap is a click; closing before the end earns nothing. On an unplayable
 * placement the show fails at once.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    private final String mPlacementId;
    private ATRewardVideoExListener mListener;
    private boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        ATAdStandIn.enterScenario(placementId, scenarioId);
    }

    public void setAdListener(ATRewardVideoExListener listener) {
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
                    mListener.onRewardedVideoAdFailed(error);
                } else {
                    mListener.onRewardedVideoAdLoaded();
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
        AdError playError = ATAdStandIn.playError(mPlacementId);
        if (playError != null) {
            if (mListener != null) {
                mListener.onRewardedVideoAdPlayFailed(playError, info);
            }
            return;
        }
        final Runnable playEnd = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdPlayEnd(info);
                    mListener.onReward(info);
                }
            }
        };
        ATAdStandIn.showFullScreen(activity, "Reward video", new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdPlayClicked(info);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ATAdStandIn.cancel(playEnd);
                if (mListener != null) {
                    mListener.onRewardedVideoAdClosed(info);
                }
            }
        });
        if (mListener != null) {
            mListener.onRewardedVideoAdPlayStart(info);
        }
        ATAdStandIn.postDelayed(playEnd, ATAdStandIn.PLAY_MILLIS);
    }
}
