/*
 * Wraps one TopOn interstitial placement as a full-screen video ad. load() either answers at once
 * from a ready ad or starts an SDK request, and show() enters the scene and plays the ad; the SDK
 * listener callbacks finish both paths. The mLoading and mShowing flags gate these calls: no new
 * request starts while one is pending or an ad is on screen. A 12-second timer on the main looper
 * clears mLoading if no load callback comes. The load listener is kept only for the pending
 * request, and every step is also sent to ad analytics.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * Full-screen video ad, served by TopOn through its interstitial API; its scenes come from the
 * "intersVideoPos" entry of the scene table.
 */
public class ToponFullscreenVideoAd implements IFullScreenVideoAd {

    private static final String TAG = ToponFullscreenVideoAd.class.getName();

    /**
     * Message code of the load timeout; the handler ignores any other code.
     */
    private static final int LOADING_TIMEOUT = 1;

    /**
     * Cleared by destroy(), after which load() returns at once.
     */
    private Activity mActivity;

    /**
     * Set to null by destroy(); load() rebuilds it only while mActivity is set, which destroy()
     * also clears.
     */
    private ATInterstitial mInterstitialAd;

    /**
     * Gets show, click, close, finish and show errors; it may be null, and every use is checked.
     */
    private IFullScreenVideoAdListener mListener;

    /**
     * Listener of the pending request only; loadAd sets it and the first load success or failure
     * clears it.
     */
    private OnAdLoadListener mOnAdLoadListener;

    private final String mPosId;

    /**
     * Sent with every event and callback; set by setAdScene or by each show().
     */
    private String mScene;

    private final Handler mHandler;

    /**
     * True from the SDK's show callback until its close callback; load() and show() refuse while
     * it is set.
     */
    private boolean mShowing = false;

    /**
     * True from a started request until a load callback or the timeout; loadAd refuses a second
     * request while it is set.
     */
    private boolean mLoading = false;

    /**
     * The SDK listener is a field initializer, so it already exists when init() attaches it here.
     */
    public ToponFullscreenVideoAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        init(activity);

        // Clears the loading flag if the SDK never answers, so a later load can start again.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    /**
     * Builds the SDK object for the placement with the given activity and attaches the one shared
     * listener.
     */
    private void init(Activity activity) {
        mInterstitialAd = new ATInterstitial(activity, mPosId);
        mInterstitialAd.setAdListener(mATInterstitialListener);
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // False after destroy(), since the SDK object is then gone.
        return mInterstitialAd != null && mInterstitialAd.isAdReady();
    }

    /**
     * A ready ad answers onAdLoaded at once without a new request; otherwise loadAd starts one.
     * The listener may be null.
     */
    @Override
    public void load(OnAdLoadListener listener) {
        if (mActivity == null)
            return;
        if (mInterstitialAd == null) {
            init(mActivity);
        }
        if (mShowing) {
            LogUtils.w(TAG, "[topon fullscreen video ad is showing] ");
            if (listener != null)
                listener.onAdError(-1, "topon fullscreen video ad is showing");
            return;
        }
        if (mInterstitialAd.isAdReady()) {
            if (listener != null)
                listener.onAdLoaded();
        } else {
            loadAd(listener);
        }
    }

    /**
     * Refuses when a request is pending, the network is down or the SDK object is gone; the last
     * case returns without telling the listener.
     */
    private void loadAd(OnAdLoadListener listener) {
        if (mLoading) {
            LogUtils.w(TAG, "[topon fullscreen video ad is loading] " + mPosId);
            if (listener != null) {
                listener.onAdError(-1, "topon fullscreen video ad is loading");
            }
            return;
        }
        // A missing network is reported as error -1 without asking the SDK.
        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[topon fullscreen video ad load failed] 无网络连接");
            if (listener != null) {
                listener.onAdError(-1, "无网络连接");
            }
            return;
        }
        if (mInterstitialAd == null)
            return;

        // Kept so the SDK callbacks can answer this caller.
        mOnAdLoadListener = listener;
        LogUtils.d(TAG, "[topon fullscreen video ad posId] " + mPosId);
        event("sdk_request_ad", null, null);
        mInterstitialAd.load();
        // Arms the 12 000 ms timeout, which a load callback removes. When it fires, only mLoading
        // is cleared and the kept listener is not called.
        mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 12 * 1000);
        mLoading = true;
    }

    @Override
    public void show(Activity activity, String scene) {
        if (mShowing) {
            LogUtils.e(TAG, "[topon fullscreen video is showing] ");
            if (mListener != null)
                mListener.onAdError(-1, "topon fullscreen video is showing");
            return;
        }
        // The scene is stored, and entered with the SDK, before readiness is checked, so a refused
        // show still makes the entry when a scene id exists.
        mScene = scene;
        String sceneId = TopOnAdUtils.getSceneId(AdType.FULLSCREEN_VIDEO, mPosId, mScene);
        // With an empty scene id no entry is made and the ad shows without a scene.
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId))
            ATInterstitial.entryAdScenario(mPosId, sceneId);
        // Errors go to mListener, not to a load listener.
        if (mInterstitialAd == null || !mInterstitialAd.isAdReady()) {
            if (mListener != null) {
                mListener.onAdError(-1, "topon fullscreen video ad is not ready,please load first.");
            }
            return;
        }
        event("call_show_ad", null, null);
        if (TextUtils.isEmpty(sceneId))
            mInterstitialAd.show(activity);
        else
            mInterstitialAd.show(activity, sceneId);
    }

    /**
     * Drops references only; mShowing, mLoading and any pending timer stay as they are.
     */
    @Override
    public void destroy() {
        mInterstitialAd = null;
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
    }

    /**
     * Sends an analytics event; the network fields come from the ad info when there is one.
     */
    private void event(String name, ATAdInfo entity, String msg) {
        // Without ad info, the network fields keep null, false and 0.
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = name;
        info.scene = mScene;
        info.adType = AdType.FULLSCREEN_VIDEO;
        info.adPlat = AdPlatform.TOPON_AD;
        info.adPosId = mPosId;
        info.msg = msg;
        if (entity != null) {
            info.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            info.adSourcePosId = entity.getNetworkPlacementId();
            info.adExtraPosId = entity.getAdsourceId();
            info.adShowId = entity.getShowId();
            info.isBiddingAd = entity.isHeaderBiddingAdsource();
            // The ecpm arrives as a double and is narrowed to float, as is the revenue.
            info.ecpm = (float) entity.getEcpm();
            info.revenue = entity.getPublisherRevenue().floatValue();
            info.currency = entity.getCurrency();
        }
        ZeusAdsAnalytics.adEvent(info);
    }

    /**
     * One listener for the life of this object, shared by every SDK object that init() builds.
     */
    private final ATInterstitialListener mATInterstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdLoaded] ");
            // Removes the pending timeout so it cannot later clear the flag of a newer request.
            mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                // Cleared so that a result of a later request does not reach this caller.
                mOnAdLoadListener = null;
            }
            event("sdk_request_ad_success", null, null);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.e(TAG, "[topon fullscreen video ad onInterstitialAdLoadFail] " + adError.printStackTrace());
            mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // The SDK error code is a string and is parsed to an int for the listener.
                mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                mOnAdLoadListener = null;
            }
            event("sdk_request_ad_failed", null, adError.getFullErrorInfo());
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdClicked] " + entity);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            event("click_ad", entity, null);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdShow] " + entity);
            // Set here, on the SDK's show callback, not in show(); load() and show() check it.
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }
            event("show_ad", entity, null);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdClose] " + entity);
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // The next ad is preloaded a second after the close.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null listener means the result of this preload reaches only analytics, and
                    // loadAd still refuses it while another request is pending.
                    loadAd(null);
                }
            }, 1000L);
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdVideoStart] " + entity);
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon fullscreen video ad onInterstitialAdVideoEnd] " + entity);
            if (mListener != null) {
                // Finish is reported when the video ends, separately from the close.
                mListener.onVideoPlayFinish();
            }
            event("play_finish", entity, null);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // Video errors are only logged; no listener or analytics call follows.
            LogUtils.e(TAG, "[topon fullscreen video ad onInterstitialAdVideoError] " + adError.printStackTrace());
        }
    };
}
