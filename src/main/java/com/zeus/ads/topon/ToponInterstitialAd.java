/*
 * Adapts one ATInterstitial placement to the app's IInterstitialAd contract, keeping load and show
 * state in flags shared by the public methods and the SDK listener. load either reports an
 * already-ready ad at once or goes through loadAd, which stores the caller's OnAdLoadListener,
 * sends a request analytics event, starts the SDK load and arms a 12-second timeout. The SDK
 * callbacks then clear the loading state and answer that stored listener once. show needs a ready
 * ad and sets the scene and reward mode that the show, click and close callbacks later read, and a
 * close settles the reward after 500 ms and starts a preload after 1000 ms.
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
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

public class ToponInterstitialAd implements IInterstitialAd {

    private static final String TAG = ToponInterstitialAd.class.getName();

    /**
     * Toast text shown when a rewarded interstitial opens and the stored "adguide" boolean is
     * true.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    /**
     * Message code (what) posted to mHandler for the load timeout; the handler acts on no other
     * code.
     */
    private static final int LOADING_TIMEOUT = 1;

    private Activity mActivity;

    private ATInterstitial mInterstitialAd;

    private IInterstitialAdListener mListener;

    private OnAdLoadListener mOnAdLoadListener;

    private String mPosId;

    private String mScene;

    private Handler mHandler;

    /**
     * Set by the SDK show callback and cleared on close or load failure; while it is true, load
     * and show refuse with error -1.
     */
    private boolean mShowing = false;

    /**
     * Whether the current show was requested as rewarded; read by the show, video-end and close
     * callbacks.
     */
    private boolean mIsReward = false;

    /**
     * Set by a click and read on close to choose between onAdReward and onAdRewardFailed; reset by
     * each successful show call and after each rewarded close.
     */
    private boolean mOnReward = false;

    /**
     * Keeps SDK loads from overlapping; set after a load starts and cleared by either load
     * callback or by the timeout message.
     */
    private boolean mLoading = false;

    /**
     * The SDK object is built at once through init, so isReady and show work before any load call;
     * the handler uses the main looper, so the timeout clears mLoading on the UI thread.
     */
    public ToponInterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        init(activity);

        // Clears the loading flag if the SDK never reports a load result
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
     * Creates an ATInterstitial for mPosId and attaches the shared listener; called from the
     * constructor and by load when mInterstitialAd is null while mActivity is still set.
     */
    private void init(Activity activity) {
        mInterstitialAd = new ATInterstitial(activity, mPosId);
        mInterstitialAd.setAdListener(mATInterstitialListener);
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
        // The null check covers destroy having cleared the SDK object; only the ready path is
        // logged.
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            LogUtils.d(TAG, "[topon interstitial ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (mActivity == null)
            return;
        if (mInterstitialAd == null) {
            init(mActivity);
        }
        if (mInterstitialAd == null)
            return;
        // A showing ad fails with -1, a ready cached ad is reported as loaded without a new
        // request, and only otherwise does a network load start.
        if (mShowing) {
            LogUtils.w(TAG, "[topon interstitial ad is showing] ");
            if (listener != null)
                listener.onAdError(-1, "topon interstitial ad is showing");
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
     * Rejects with -1 while a load is pending or the network is down; both paths return before
     * mOnAdLoadListener is touched, so a listener waiting on the pending request keeps it.
     */
    private void loadAd(OnAdLoadListener listener) {
        if (mLoading) {
            LogUtils.w(TAG, "[topon interstitial ad is loading] " + mPosId);
            if (listener != null) {
                listener.onAdError(-1, "topon interstitial ad is loading");
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[topon interstitial ad load failed] 无网络连接");
            if (listener != null) {
                listener.onAdError(-1, "无网络连接");
            }
            return;
        }

        // Only one load listener is kept; it replaces any left from a timed-out request and is
        // cleared after the first load callback.
        mOnAdLoadListener = listener;
        LogUtils.d(TAG, "[topon interstitial ad posId] " + mPosId);
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = "sdk_request_ad";
        info.scene = mScene;
        info.adType = AdType.INTERSTITIAL;
        info.adPlat = AdPlatform.TOPON_AD;
        info.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(info);
        if (mInterstitialAd != null)
            mInterstitialAd.load();
        // If neither load callback arrives within 12 * 1000 = 12000 ms, the timeout clears
        // mLoading so a later load can retry.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 12 * 1000);
        }
        mLoading = true;
    }

    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        mScene = scene;
        mIsReward = isReward;

        if (mShowing) {
            LogUtils.e(TAG, "[topon interstitial is showing] ");
            if (mListener != null)
                mListener.onAdError(-1, "topon interstitial is showing");
            return;
        }

        // The scene id is entered with the SDK only when both ids are non-empty; an empty scene id
        // also selects the plain show(activity) call below.
        String sceneId = TopOnAdUtils.getSceneId(AdType.INTERSTITIAL, mPosId, mScene);
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId))
            ATInterstitial.entryAdScenario(mPosId, sceneId);
        // A not-ready ad is reported to the ad listener as -1; no load is started here.
        if (mInterstitialAd == null || !mInterstitialAd.isAdReady()) {
            if (mListener != null) {
                mListener.onAdError(-1, "topon interstitial ad is not ready,please load first.");
            }
        } else {
            // Clears any click left from an earlier show, so the reward depends only on clicks
            // during this one.
            mOnReward = false;
            LogUtils.d(TAG, "[to show topon interstitial ad] ");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            if (TextUtils.isEmpty(sceneId))
                mInterstitialAd.show(activity);
            else
                mInterstitialAd.show(activity, sceneId);
        }
    }

    /**
     * Drops the SDK object, activity and both listeners; afterwards load returns early because
     * mActivity is null, and show reports not ready.
     */
    @Override
    public void destroy() {
        mInterstitialAd = null;
        mActivity = null;
        mListener = null;
        mOnAdLoadListener = null;
    }

    /**
     * One listener shared by every ATInterstitial that init creates; it updates the flags above
     * and forwards events to mListener and analytics.
     */
    private ATInterstitialListener mATInterstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdLoaded] ");
            // Clears the pending timeout so it cannot later reset mLoading during a newer load.
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            // The stored load listener is answered once and then cleared, so later SDK events do
            // not reach it again.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_success";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAdLoadFail] " + adError.printStackTrace());
            mShowing = false;
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                // The SDK gives the error code as a string, which is parsed to the int that
                // onAdError takes.
                mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                mOnAdLoadListener = null;
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad_failed";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adPosId = mPosId;
            info.msg = adError.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClicked] " + entity);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            // A click is what earns the reward for rewarded interstitials
            mOnReward = true;

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            // Impression details come from the ATAdInfo of the ad source that served the ad;
            // TopOnAdUtils maps the firm id to a network name.
            info.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            info.adSourcePosId = entity.getNetworkPlacementId();
            info.adExtraPosId = entity.getAdsourceId();
            info.adShowId = entity.getShowId();
            info.isBiddingAd = entity.isHeaderBiddingAdsource();
            info.ecpm = (float) entity.getEcpm();
            info.revenue = entity.getPublisherRevenue().floatValue();
            info.currency = entity.getCurrency();
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdShow] " + entity);
            mShowing = true;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }

            // The guide hint appears only for rewarded shows, and only when the "adguide" boolean
            // in ZeusStorageManager is true.
            if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            info.adSourcePosId = entity.getNetworkPlacementId();
            info.adExtraPosId = entity.getAdsourceId();
            info.adShowId = entity.getShowId();
            info.isBiddingAd = entity.isHeaderBiddingAdsource();
            info.ecpm = (float) entity.getEcpm();
            info.revenue = entity.getPublisherRevenue().floatValue();
            info.currency = entity.getCurrency();
            info.isReward = mIsReward;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdClose] " + entity);
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // After 500 ms a rewarded show resolves to onAdReward if any click was seen, else
            // onAdRewardFailed; non-rewarded shows skip both and leave mOnReward unchanged.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        mOnReward = false;
                    }
                }
            }, 500L);
            // Preload the next ad after closing
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null listener means the preload still passes the loading and network
                    // checks, but its result only reaches analytics.
                    loadAd(null);
                }
            }, 1000L);
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoStart] " + entity);
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {
            LogUtils.d(TAG, "[topon interstitial ad onInterstitialAdVideoEnd] " + entity);

            AdsEventInfo info = new AdsEventInfo();
            // Logged as play_finish with the reward flag; finishing the video grants no reward by
            // itself.
            info.eventName = "play_finish";
            info.scene = mScene;
            info.adType = AdType.INTERSTITIAL;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            info.adSourcePosId = entity.getNetworkPlacementId();
            info.adExtraPosId = entity.getAdsourceId();
            info.adShowId = entity.getShowId();
            info.isBiddingAd = entity.isHeaderBiddingAdsource();
            info.ecpm = (float) entity.getEcpm();
            info.revenue = entity.getPublisherRevenue().floatValue();
            info.currency = entity.getCurrency();
            info.isReward = mIsReward;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // Video errors are only logged; no listener or flag is changed.
            LogUtils.e(TAG, "[topon interstitial ad onInterstitialAdVideoError] " + adError.printStackTrace());
        }
    };
}
