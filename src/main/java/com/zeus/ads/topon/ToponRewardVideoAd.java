/*
 * Adapts an ATRewardVideoAd to the IRewardVideoAd interface. load() asks the SDK for an ad and
 * show() plays it, while one shared ATRewardVideoExListener turns SDK callbacks into calls on the
 * caller's IRewardVideoAdListener and OnAdLoadListener, plus analytics events. Load requests are
 * gated by mLoading, which is set after a request and cleared by either load callback or by a
 * main-looper timeout message 12 seconds later. Reward state gathers in mOnReward and
 * mOnRewardAgain during playback and reaches the listener only after the ad closes, on delayed
 * main-thread tasks; each close also schedules a fresh load. setAdListener should be called before
 * show(), since show() reports a not-ready ad only through mListener.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class ToponRewardVideoAd implements IRewardVideoAd {
    private static final String TAG = ToponRewardVideoAd.class.getName();
    private String mPosId;
    /**
     * Held weakly so this object does not keep the Activity alive; load() returns without doing
     * anything once the Activity has been collected or destroy() has cleared the reference.
     */
    private WeakReference<Activity> mReference;
    private ATRewardVideoAd mATRewardVideoAd;
    /**
     * True from a load request until the SDK reports loaded or failed, or until the timeout
     * message fires; while it is true, loadAd rejects new requests with code -1.
     */
    private boolean mLoading = false;
    /**
     * Set by onReward, or when the first play ends from a known network. It is read and reset 500
     * ms after the ad closes to choose between onAdReward and onAdRewardFailed.
     */
    private boolean mOnReward;
    /**
     * Same role for the SDK's again-playback; it can only add an extra onAdReward, delivered 500
     * ms after the first reward decision.
     */
    private boolean mOnRewardAgain;
    private IRewardVideoAdListener mListener;
    private String mScene;
    /**
     * Main-looper handler used only to post the loading-timeout message.
     */
    private Handler mHandler;
    private static final int LOADING_TIMEOUT = 1;
    /**
     * Listener of the in-flight load request; each load callback notifies it once and then drops
     * it, so a later callback does not reach it again.
     */
    private OnAdLoadListener mOnAdLoadListener;
    /**
     * Toast text shown at play start when the stored adguide flag is true.
     */
    private static final String REWARD_SCENE_PLAY_COMPLETE_TIPS = "观看完整视频获得奖励！";

    /**
     * Creates and wires the SDK ad object at once, so isReady() and show() can succeed without a
     * prior load() whenever the SDK already has an ad ready.
     */
    public ToponRewardVideoAd(Activity activity, String posId) {
        mReference = new WeakReference<>(activity);
        mPosId = posId;
        init(activity);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The timeout only unblocks further loads. It neither cancels the SDK request nor
                // notifies mOnAdLoadListener, so a late SDK answer still reaches that listener
                // unless a newer loadAd has replaced it.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    /**
     * mATRewardVideoListener is a field initializer, which Java runs before the constructor body,
     * so it is already set when this binds it and every callback goes through the same state
     * fields.
     */
    private void init(Activity activity) {
        mATRewardVideoAd = new ATRewardVideoAd(activity, mPosId);
        mATRewardVideoAd.setAdListener(mATRewardVideoListener);
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Returns false after destroy(), because the SDK object is then null.
        if (null != mATRewardVideoAd && mATRewardVideoAd.isAdReady()) {
            LogUtils.d(TAG, "[topon reward video ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Without a live Activity the SDK object cannot be rebuilt, so the call returns silently
        // and the listener is never told.
        if (null == mReference || null == mReference.get()) {
            return;
        }

        if (null == mATRewardVideoAd) {
            init(mReference.get());
        }

        if (null != mATRewardVideoAd) {
            // An ad the SDK already holds counts as loaded at once; no request, analytics event or
            // timeout is made.
            if (mATRewardVideoAd.isAdReady()) {
                if (null != listener) {
                    listener.onAdLoaded();
                }
            } else {
                loadAd(listener);
            }
        }
    }

    /**
     * Checks the guards, records the listener, reports a request event, starts the SDK load and
     * arms the timeout. Example: two load() calls one second apart with no ad ready. The first
     * sets mLoading, and the second fails with -1; its listener is dropped, not queued.
     */
    private void loadAd(OnAdLoadListener listener) {
        if (mLoading) {
            LogUtils.w(TAG, "[topon reward video ad is loading] " + mPosId);
            if (null != listener) {
                listener.onAdError(-1, "topon reward video ad is loading");
            }
            return;
        }

        // Offline requests fail fast with code -1 and leave mLoading false, so a later call can
        // retry.
        if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            LogUtils.w(TAG, "[topon reward video ad load failed] 无网络连接");
            if (null != listener) {
                listener.onAdError(-1, "无网络连接");
            }
            return;
        }

        // Replaces any listener left from a request that timed out; only the newest caller hears
        // the result.
        mOnAdLoadListener = listener;
        LogUtils.d(TAG, "[topon reward video ad posId] " + mPosId);

        AdsEventInfo reportInfo = new AdsEventInfo();
        reportInfo.eventName = "sdk_request_ad";
        reportInfo.scene = mScene;
        reportInfo.adType = AdType.VIDEO;
        reportInfo.adPlat = AdPlatform.TOPON_AD;
        reportInfo.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(reportInfo);

        if (null != mATRewardVideoAd) {
            mATRewardVideoAd.load();
        }

        if (null != mHandler) {
            // Cleared by removeCallbacksAndMessages in both load callbacks; the 12000 ms delay
            // bounds how long a silent SDK can block new loads.
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 12000);
        }

        mLoading = true;
    }

    @Override
    public void show(final Activity activity, String scene) {
        // The scene is stored even when the ad is not ready, so later callbacks and analytics
        // events carry it.
        mScene = scene;
        final String sceneId = TopOnAdUtils.getSceneId(AdType.VIDEO, mPosId, mScene);
        // The scenario entry is sent whenever both ids exist, before the readiness check, so it
        // happens even when no ad can be shown.
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId)) {
            ATRewardVideoAd.entryAdScenario(mPosId, sceneId);
        }

        if (null != mATRewardVideoAd && mATRewardVideoAd.isAdReady()) {
            AdsEventInfo reportInfo = new AdsEventInfo();
            reportInfo.eventName = "call_show_ad";
            reportInfo.scene = mScene;
            reportInfo.adType = AdType.VIDEO;
            reportInfo.adPlat = AdPlatform.TOPON_AD;
            reportInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(reportInfo);

            // Clears any reward left from an earlier play before this play's callbacks can set it.
            mOnReward = false;

            // Without a mapped scene id the ad is shown with no scenario.
            if (TextUtils.isEmpty(sceneId)) {
                mATRewardVideoAd.show(activity);
            } else {
                LogUtils.d(TAG, "[show topon reward video ad with scene] mScene=" + mScene + ", sceneId=" + sceneId);
                mATRewardVideoAd.show(activity, sceneId);
            }
        } else {
            // No load is triggered here; the caller must call load() and try again.
            if (null != mListener) {
                mListener.onAdError(-1, "topon reward video ad is not ready,please load first.");
            }
        }
    }

    /**
     * Releases the references this object holds. Afterwards load() returns at once, isReady()
     * returns false, and show() reaches no listener because the SDK object and mListener are both
     * null.
     */
    @Override
    public void destroy() {
        mReference = null;
        mATRewardVideoAd = null;

        mListener = null;
        mOnAdLoadListener = null;
    }

    /**
     * Single SDK listener shared by every request and play of this object. The load callbacks
     * serve mOnAdLoadListener and the play callbacks serve mListener.
     */
    private ATRewardVideoExListener mATRewardVideoListener = new ATRewardVideoExListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdLoaded] ");
            // Removes the pending timeout so it cannot clear mLoading while a later request is in
            // flight.
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            if (null != mOnAdLoadListener) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }

            AdsEventInfo reportInfo = new AdsEventInfo();
            reportInfo.eventName = "sdk_request_ad_success";
            reportInfo.scene = mScene;
            reportInfo.adType = AdType.VIDEO;
            reportInfo.adPlat = AdPlatform.TOPON_AD;
            reportInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(reportInfo);
        }

        @Override
        public void onRewardedVideoAdFailed(AdError errorInfo) {
            LogUtils.e(TAG, "[topon reward video ad onRewardedVideoAdFailed] " + errorInfo.printStackTrace());
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // Cleared after the call so each request is answered once.
            if (null != mOnAdLoadListener) {
                mOnAdLoadListener.onAdError(Integer.parseInt(errorInfo.getCode()), errorInfo.getFullErrorInfo());
                mOnAdLoadListener = null;
            }

            AdsEventInfo reportInfo = new AdsEventInfo();
            reportInfo.eventName = "sdk_request_ad_failed";
            reportInfo.scene = mScene;
            reportInfo.adType = AdType.VIDEO;
            reportInfo.adPlat = AdPlatform.TOPON_AD;
            reportInfo.adPosId = mPosId;
            reportInfo.msg = errorInfo.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(reportInfo);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayStart] " + adInfo);
            if (null != mListener) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
                mListener.onVideoPlayStart();
            }

            // A stored adguide flag turns on the play-complete tip toast.
            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(REWARD_SCENE_PLAY_COMPLETE_TIPS);
            }

            // Events with network details are sent only when the SDK names a network (firm id
            // above zero); the listener callbacks above fire either way.
            if (adInfo.getNetworkFirmId() > 0) {
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "show_ad";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayClicked] " + adInfo);
            if (null != mListener) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }

            if (adInfo.getNetworkFirmId() > 0) {
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "click_ad";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayEnd] " + adInfo);
            if (null != mListener) {
                mListener.onVideoPlayFinish();
            }

            if (adInfo.getNetworkFirmId() > 0) {
                // Reaching the end of play from a known network counts as earning the reward,
                // whether or not onReward arrives; a play end with firm id 0 leaves mOnReward as
                // the reward callbacks set it.
                mOnReward = true;
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "play_finish";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            LogUtils.e(TAG, "[topon reward video ad onRewardedVideoAdPlayFailed] " + adError.printStackTrace());
            if (null != mListener) {
                // A play failure goes to onAdError and leaves mOnReward unchanged, so a later
                // close still decides the reward from it.
                mListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
            }
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdClosed] " + adInfo);
            if (null != mListener) {
                // onAdClose fires first, and the reward decision follows 500 ms later on the main
                // thread, giving reward callbacks that come after the close time to set the flags.
                // Example: close at 0 ms, reward decision at 500 ms, extra again-reward check at
                // 1000 ms, and reload also at about 1000 ms.
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }

            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnReward) {
                        if (null != mListener) {
                            mListener.onAdReward();
                        }
                    } else {
                        if (null != mListener) {
                            mListener.onAdRewardFailed();
                        }
                    }
                    // Reset so the flag cannot carry into the next play.
                    mOnReward = false;

                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnRewardAgain) {
                                if (null != mListener) {
                                    mListener.onAdReward();
                                }
                            }
                            mOnRewardAgain = false;
                        }
                    }, 500);
                }
            }, 500);

            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Preloads the next ad with no listener; if a load is still in flight or there
                    // is no network, loadAd only logs and returns.
                    loadAd(null);
                }
            }, 1000);
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onReward] " + adInfo);
            // Only sets the flag; the listener hears of it after the close.
            mOnReward = true;
        }

        @Override
        public void onRewardFailed(ATAdInfo adInfo) {
            LogUtils.w(TAG, "[topon reward video ad onRewardFailed] " + adInfo);
            // Withdraws a reward set earlier in the play, unless a later play end from a known
            // network sets it again.
            mOnReward = false;
        }

        @Override
        public void onDeeplinkCallback(ATAdInfo adInfo, boolean isRefresh) {
            LogUtils.d(TAG, "[topon reward video ad onDeeplinkCallback] " + isRefresh);
        }

        @Override
        public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
            LogUtils.d(TAG, "[topon reward video ad onDownloadConfirm] " + adInfo);
        }

        @Override
        public void onRewardedVideoAdAgainPlayClicked(ATAdInfo adInfo) {
            // Uses the same click_ad event name as a first-play click, and mListener is not told
            // of again-play clicks.
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayClicked] " + adInfo);

            if (adInfo.getNetworkFirmId() > 0) {
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "click_ad";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdAgainPlayStart(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayStart] " + adInfo);
            // Each again-play starts unrewarded; onAgainReward or a known-network play end sets
            // the flag again.
            mOnRewardAgain = false;

            if (adInfo.getNetworkFirmId() > 0) {
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "show_ad";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdAgainPlayEnd(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayEnd] " + adInfo);

            if (adInfo.getNetworkFirmId() > 0) {
                // A known-network again-play end counts as an extra reward, mirroring the
                // first-play rule for mOnReward.
                mOnRewardAgain = true;
                AdsEventInfo reportInfo = new AdsEventInfo();
                reportInfo.eventName = "play_finish";
                reportInfo.scene = mScene;
                reportInfo.adType = AdType.VIDEO;
                reportInfo.adPlat = AdPlatform.TOPON_AD;
                reportInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
                reportInfo.adSourcePosId = adInfo.getNetworkPlacementId();
                reportInfo.adExtraPosId = adInfo.getAdsourceId();
                reportInfo.adShowId = adInfo.getShowId();
                reportInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
                reportInfo.ecpm = (float) adInfo.getEcpm();
                reportInfo.revenue = adInfo.getPublisherRevenue().floatValue();
                reportInfo.currency = adInfo.getCurrency();
                reportInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(reportInfo);
            }
        }

        @Override
        public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo adInfo) {
            // Only logged: no listener hears of again-play failures, and mOnRewardAgain keeps its
            // value.
            LogUtils.e(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayFailed] " + adError.printStackTrace());
        }

        @Override
        public void onAgainReward(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onAgainReward] " + adInfo);
            // Read 500 ms after the first reward decision that follows a close.
            mOnRewardAgain = true;
        }

        @Override
        public void onAgainRewardFailed(ATAdInfo adInfo) {
            LogUtils.w(TAG, "[topon reward video ad onAgainRewardFailed] " + adInfo);
            mOnRewardAgain = false;
        }
    };
}
