/*
 * Adapts the TopOn auto-refreshing interstitial to IInterstitialAd, where the SDK keeps its own ad
 * cache filled for the one position id registered at construction. load never requests an ad; it
 * reports whether the cache is ready, and show records the scene entry, logs a "call_show_ad"
 * event and hands the ad to the SDK with the event listener. SDK callbacks forward show, click and
 * close to the caller's listener and send analytics events. mScene, mIsReward and mOnReward are
 * written by show and the click callback and read by later callbacks, so show must run before any
 * show or close callback can be meaningful.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

/**
 * @Description 全屏广告自动刷新管理器
 */
public class ToponInterstitialAutoAd implements IInterstitialAd {
    private static final String TAG = ToponInterstitialAutoAd.class.getCanonicalName();

    /**
     * Toast shown from onInterstitialAdShow, and only for a rewarded show while the stored
     * "adguide" flag is true.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    /**
     * Receives show, click, close, reward and error callbacks; destroy clears it, after which
     * callbacks still log analytics but notify no one.
     */
    private IInterstitialAdListener mListener;
    /**
     * Set by load and used by show to report the -2 "not ready" error; a null here means a failed
     * show is silent.
     */
    private OnAdLoadListener mLoadListener;
    private String mPosId;
    /**
     * Set by setAdScene or overwritten by each show, and stamped into every analytics event and
     * listener callback.
     */
    private String mScene;
    /**
     * Chosen per show; decides at close whether a reward outcome is reported and is copied into
     * the "play_finish" event.
     */
    private boolean mIsReward;
    /**
     * Set by any click, even for a non-reward show; read 500 ms after close to choose between
     * onAdReward and onAdRewardFailed.
     */
    private boolean mOnReward = false;

    /**
     * mPosId must be assigned before init because init reads it to register the placement with the
     * SDK.
     */
    public ToponInterstitialAutoAd(Activity activity, String posId) {
        mPosId = posId;
        init(activity);
    }

    private void init(Activity activity) {
        // Registers a single-placement array; the load listener logs success and reports failures
        // to analytics, not to the caller.
        ATInterstitialAutoAd.init(activity, new String[]{mPosId}, mATInterstitialAutoLoadListener);
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Asks the SDK's cache directly, so readiness can change between calls without this class
        // doing anything.
        if (ATInterstitialAutoAd.isAdReady(mPosId)){
            LogUtils.d(TAG, "[topon interstitial ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        mLoadListener = listener;
        LogUtils.d(TAG, "[topon interstitial ad posId] " + mPosId);
        if (isReady()) {
            if (null != mLoadListener) {
                mLoadListener.onAdLoaded();
            }
        } else {
            if (null != mLoadListener) {
                mLoadListener.onAdError(-1,"topon interstitial ad no ready");
            }
        }
    }

    @Override
    public void show(final Activity activity, String scene, boolean isReward) {
        mScene = scene;
        mIsReward = isReward;
        // An empty scene id skips the scenario entry and falls back to the show overload without a
        // scene.
        final String sceneID = TopOnAdUtils.getSceneId(AdType.INTERSTITIAL, mPosId, mScene);
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneID)) {
            ATInterstitial.entryAdScenario(mPosId, sceneID);
        }
        if (isReady()) {
            LogUtils.d(TAG, "[to show topon interstitial ad] ");
            AdsEventInfo interstitialAdEvent = new AdsEventInfo();
            interstitialAdEvent.eventName = "call_show_ad";
            interstitialAdEvent.scene = mScene;
            interstitialAdEvent.adType = AdType.INTERSTITIAL;
            interstitialAdEvent.adPlat = AdPlatform.TOPON_AD;
            interstitialAdEvent.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(interstitialAdEvent);
            // Cleared before each show so a click from an earlier show cannot earn a reward for
            // this one.
            mOnReward = false;
            if (TextUtils.isEmpty(sceneID)) {
                ATInterstitialAutoAd.show(activity, mPosId, mATInterstitialAutoEventListener);
            } else {
                ATInterstitialAutoAd.show(activity, mPosId, sceneID, mATInterstitialAutoEventListener);
            }
        } else {
            // The failure goes to the load listener with code -2, not to mListener, so a caller
            // that never called load hears nothing.
            if (null != mLoadListener) {
                mLoadListener.onAdError(-2,"topon interstitial ad no ready");
            }
        }
    }

    @Override
    public void destroy() {
        mListener = null;
        mLoadListener = null;
    }

    private ATInterstitialAutoLoadListener mATInterstitialAutoLoadListener = new ATInterstitialAutoLoadListener() {
        @Override
        public void onInterstitialAutoLoaded(String placementId) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAutoLoaded] " + placementId);
        }

        @Override
        public void onInterstitialAutoLoadFail(String placementId, AdError adError) {
            // printStackTrace on AdError returns text that is put into the log line.
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAutoLoadFail] " + adError.printStackTrace());
            AdsEventInfo interstitialAdEvent = new AdsEventInfo();
            interstitialAdEvent.eventName = "sdk_request_ad_failed";
            interstitialAdEvent.scene = mScene;
            interstitialAdEvent.adType = AdType.INTERSTITIAL;
            interstitialAdEvent.adPlat = AdPlatform.TOPON_AD;
            interstitialAdEvent.adPosId = mPosId;
            // The full error text travels with the "sdk_request_ad_failed" event since no caller
            // listener is told about load failures.
            interstitialAdEvent.msg = adError.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(interstitialAdEvent);
        }
    };

    private ATInterstitialAutoEventListener mATInterstitialAutoEventListener = new ATInterstitialAutoEventListener() {
        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClicked] " + atAdInfo);
            if (null != mListener) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            // Marks that the user clicked; the reward itself is decided only at close, and only
            // when mIsReward is true.
            mOnReward = true;
            AdsEventInfo interstitialAdEvent = new AdsEventInfo();
            interstitialAdEvent.eventName = "click_ad";
            interstitialAdEvent.scene = mScene;
            interstitialAdEvent.adType = AdType.INTERSTITIAL;
            interstitialAdEvent.adPlat = AdPlatform.TOPON_AD;
            interstitialAdEvent.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            interstitialAdEvent.adSourcePosId = atAdInfo.getNetworkPlacementId();
            interstitialAdEvent.adExtraPosId = atAdInfo.getAdsourceId();
            interstitialAdEvent.adShowId = atAdInfo.getShowId();
            interstitialAdEvent.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            interstitialAdEvent.ecpm = (float) atAdInfo.getEcpm();
            interstitialAdEvent.revenue = atAdInfo.getPublisherRevenue().floatValue();
            interstitialAdEvent.currency = atAdInfo.getCurrency();
            interstitialAdEvent.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(interstitialAdEvent);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdShow] " + atAdInfo);
            if (null != mListener) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }
            // For example, a rewarded show with the stored "adguide" flag true shows the hint
            // toast; a non-reward show never does.
            if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }
            AdsEventInfo interstitialAdEvent = new AdsEventInfo();
            interstitialAdEvent.eventName = "show_ad";
            interstitialAdEvent.scene = mScene;
            interstitialAdEvent.adType = AdType.INTERSTITIAL;
            interstitialAdEvent.adPlat = AdPlatform.TOPON_AD;
            interstitialAdEvent.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            interstitialAdEvent.adSourcePosId = atAdInfo.getNetworkPlacementId();
            interstitialAdEvent.adExtraPosId = atAdInfo.getAdsourceId();
            interstitialAdEvent.adShowId = atAdInfo.getShowId();
            interstitialAdEvent.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            interstitialAdEvent.ecpm = (float) atAdInfo.getEcpm();
            interstitialAdEvent.revenue = atAdInfo.getPublisherRevenue().floatValue();
            interstitialAdEvent.currency = atAdInfo.getCurrency();
            interstitialAdEvent.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(interstitialAdEvent);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClose] " + atAdInfo);
            if (null != mListener) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // The reward outcome is posted 500 ms later on the main thread, so the listener sees
            // onAdClose first; a rewarded show with a click yields onAdReward, one without a click
            // yields onAdRewardFailed.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (null != mListener) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (null != mListener) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        // Reset after the outcome; show() clears it too, so a click during a
                        // non-reward show cannot carry over.
                        mOnReward = false;
                    }
                }
            }, 500);
            // The readiness check reports to no one, and the caller's load listener is kept for a
            // later "not ready" error from show.
            OnAdLoadListener loadListener = mLoadListener;
            load(null);
            mLoadListener = loadListener;
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            // Only logged; no event or listener call is made at video start.
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoStart] " + atAdInfo);
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoEnd] " + atAdInfo);
            // Unlike the click and show events, "play_finish" also carries whether this show was a
            // reward show.
            AdsEventInfo interstitialAdEvent = new AdsEventInfo();
            interstitialAdEvent.eventName = "play_finish";
            interstitialAdEvent.scene = mScene;
            interstitialAdEvent.adType = AdType.INTERSTITIAL;
            interstitialAdEvent.adPlat = AdPlatform.TOPON_AD;
            interstitialAdEvent.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            interstitialAdEvent.adSourcePosId = atAdInfo.getNetworkPlacementId();
            interstitialAdEvent.adExtraPosId = atAdInfo.getAdsourceId();
            interstitialAdEvent.adShowId = atAdInfo.getShowId();
            interstitialAdEvent.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            interstitialAdEvent.ecpm = (float) atAdInfo.getEcpm();
            interstitialAdEvent.revenue = atAdInfo.getPublisherRevenue().floatValue();
            interstitialAdEvent.currency = atAdInfo.getCurrency();
            interstitialAdEvent.isReward = mIsReward;
            interstitialAdEvent.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(interstitialAdEvent);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAdVideoError] " + adError.printStackTrace());
            // The SDK's string error code is parsed to an int for the listener; no close or reward
            // outcome is reported for a playback error.
            if (null != mListener) {
                mListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
            }
        }
    };
}
