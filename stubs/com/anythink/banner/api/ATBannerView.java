/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a banner view. A
 * load that fills shows the placeholder inside the view; its close button closes the banner.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {

    private String mPlacementId;
    private ATBannerListener mListener;
    private String mScenario;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    public void setScenario(String scenario) {
        mScenario = scenario;
    }

    /**
     * Nothing is fetched here: the answer is posted to the main thread and depends only on whether
     * ATSDK was started and on placements a test marked, whereas the real SDK requests banners
     * from its ad networks.
     */
    public void loadAd() {
        ATAdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                AdError error = ATAdStandIn.loadError(mPlacementId);
                if (error != null) {
                    mListener.onBannerFailed(error);
                    return;
                }
                mListener.onBannerLoaded();
                final ATAdInfo info = ATAdStandIn.adInfo(mPlacementId);
                removeAllViews();
                addView(ATAdStandIn.placeholder(getContext(), "Banner", new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onBannerClicked(info);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        removeAllViews();
                        if (mListener != null) {
                            mListener.onBannerClose(info);
                        }
                    }
                }), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mListener != null) {
                    mListener.onBannerShow(info);
                }
            }
        });
    }

    public void destroy() {
        removeAllViews();
        mListener = null;
    }
}
