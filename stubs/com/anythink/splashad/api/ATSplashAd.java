/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a splash ad. A
 * filled ad shows as the placeholder filling the given container; its close button (skip)
 * dismisses it.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class ATSplashAd {

    private final String mPlacementId;
    private final ATSplashAdListener mListener;
    private ATAdInfo mCached;

    /**
     * The context and fetchTimeout are ignored here. In the real SDK, fetchTimeout limits how long
     * the load may take, and a late load is reported as a timeout. This stub never times out: it
     * never calls onAdLoadTimeout, and onAdLoaded always gets false.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchTimeout) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchTimeout, String defaultConfig) {
        this(context, placementId, listener, fetchTimeout);
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        ATAdStandIn.enterScenario(placementId, scenarioId);
    }

    public void loadAd() {
        ATAdStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATAdStandIn.loadError(mPlacementId);
                if (error != null) {
                    mListener.onNoAdError(error);
                } else {
                    mCached = ATAdStandIn.adInfo(mPlacementId);
                    mListener.onAdLoaded(false);
                }
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(mCached);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (mCached != null) {
            caches.add(mCached);
        }
        return caches;
    }

    public void show(Activity activity, ViewGroup container) {
        show(activity, container, null);
    }

    public void show(Activity activity, final ViewGroup container, String scenarioId) {
        if (mCached == null) {
            return;
        }
        final ATAdInfo info = mCached;
        mCached = null;
        final View[] shown = new View[1];
        shown[0] = ATAdStandIn.placeholder(activity, "Splash", new Runnable() {
            @Override
            public void run() {
                mListener.onAdClick(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                container.removeView(shown[0]);
                mListener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        });
        container.addView(shown[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdShow(info);
    }
}
