/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: the native ad loader.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStandIn;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {

    private final String mPlacementId;
    private final ATNativeNetworkListener mListener;
    private NativeAd mLoaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /**
     * This stub drops the extras, while the SDK passes them into the ad request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        ATAdStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATAdStandIn.loadError(mPlacementId);
                if (error != null) {
                    mListener.onNativeAdLoadFail(error);
                } else {
                    mLoaded = NativeAd.load(mPlacementId);
                    mListener.onNativeAdLoaded();
                }
            }
        });
    }

    /** The loaded ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd ad = mLoaded;
        mLoaded = null;
        return ad;
    }
}
