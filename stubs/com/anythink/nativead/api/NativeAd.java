/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a loaded native ad. It
 * is self-rendered: prepare() makes its click views report clicks and its close view report the
 * close (after a click, when it is a click view too), and its impression follows on the main
 * thread.
 */
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStandIn;

public class NativeAd {

    private final ATAdInfo mInfo;
    private final ATNativeMaterial mMaterial = new ATNativeMaterial();
    private ATNativeDislikeListener mDislikeListener;
    private ATNativeEventListener mEventListener;
    private boolean mDestroyed;

    NativeAd(ATAdInfo info) {
        mInfo = info;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        mDestroyed = true;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        mDislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        mEventListener = listener;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return mMaterial;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        view.removeAllViews();
        if (selfRenderView != null) {
            view.addView(selfRenderView);
        }
    }

    public void prepare(final ATNativeAdView view, ATNativePrepareInfo info) {
        if (info != null) {
            for (View click : info.getClickViewList()) {
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEventListener != null && !mDestroyed) {
                            mEventListener.onAdClicked(view, mInfo);
                        }
                    }
                });
            }
            if (info.getCloseView() != null) {
                final boolean alsoClickView = info.getClickViewList().contains(info.getCloseView());
                info.getCloseView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alsoClickView && mEventListener != null && !mDestroyed) {
                            mEventListener.onAdClicked(view, mInfo);
                        }
                        if (mDislikeListener != null && !mDestroyed) {
                            mDislikeListener.onAdCloseButtonClick(view, mInfo);
                        }
                    }
                });
            }
        }
        // One impression is posted per prepare() whether or not the view is on screen, whereas the
        // real SDK reports an impression when the ad is actually shown.
        ATAdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null && !mDestroyed) {
                    mEventListener.onAdImpressed(view, mInfo);
                }
            }
        });
    }

    public void clear(ATNativeAdView view) {
        view.removeAllViews();
    }

    static NativeAd load(String placementId) {
        return new NativeAd(ATAdStandIn.adInfo(placementId));
    }
}
