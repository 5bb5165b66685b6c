/*
 * Adapts the TopOn auto-loading rewarded video API to the IRewardVideoAd interface for one
 * placement id. The constructor registers the placement with ATRewardVideoAutoAd, which keeps an
 * ad cached on its own; load only reports whether an ad is cached, and show enters an optional ad
 * scenario before displaying. Playback callbacks from the SDK are forwarded to the caller's
 * listener and logged as analytics events tagged with the current scene and placement. Reward
 * state lives in two flags set during playback and read after close: one for the main video and
 * one for the extra "again" play. Each flag is reported on the main thread after a 500 ms delay
 * and then cleared.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

/**
 * One instance serves a single placement id. Callers can swap mScene and the listeners between
 * shows, and each callback reads whatever values are set at the moment it fires.
 */
public class ToponRewardVideoAutoAd implements IRewardVideoAd {

    private static final String TAG = ToponRewardVideoAutoAd.class.getName();

    /**
     * Shown as a toast when playback starts, but only when the stored boolean "adguide" is true.
     */
    private static final String REWARD_SCENE_PLAY_COMPLETE_TIPS = "观看完整视频获得奖励！";

    private String mPosId;
    private IRewardVideoAdListener mListener;
    private OnAdLoadListener mLoadListener;
    /**
     * Scene used in analytics and listener callbacks; set by setAdScene and overwritten by every
     * show call.
     */
    private String mScene;
    /**
     * Set by onReward or by the end of main playback, and cleared by show and by the first delayed
     * runnable after close; it decides whether close reports onAdReward or onAdRewardFailed.
     */
    private boolean mOnReward;
    /**
     * Reward flag for the extra play. It is set by onAgainReward or the again play end, and
     * cleared at again play start and by the second delayed runnable after close; unlike
     * mOnReward, show does not reset it.
     */
    private boolean mOnRewardAgain;

    public ToponRewardVideoAutoAd(Activity activity, String posId) {
        mPosId = posId;
        init(activity);
    }

    private void init(Activity activity) {
        // Registers only this placement for automatic loading; load itself issues no request and
        // only queries readiness.
        ATRewardVideoAutoAd.init(activity, new String[]{mPosId}, mATRewardVideoAutoLoadListener);
    }

    /**
     * Successes are only logged. Failures become an sdk_request_ad_failed analytics event carrying
     * the scene current at that moment, which is null before any scene has been set.
     */
    private ATRewardVideoAutoLoadListener mATRewardVideoAutoLoadListener = new ATRewardVideoAutoLoadListener() {
        @Override
        public void onRewardVideoAutoLoaded(String placementId) {
            LogUtils.d(TAG, "[topon reward video ad onRewardVideoAutoLoaded] " + placementId);
        }

        @Override
        public void onRewardVideoAutoLoadFail(String placementId, AdError errorInfo) {
            LogUtils.e(TAG, "[topon reward video ad onRewardVideoAutoLoadFail] " + errorInfo.printStackTrace());

            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "sdk_request_ad_failed";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.VIDEO;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adPosId = mPosId;
            eventInfo.msg = errorInfo.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(eventInfo);
        }
    };

    /**
     * Passed to both show overloads. mListener is null after destroy or before setAdListener, so
     * every forward is guarded, while analytics are recorded regardless.
     */
    private ATRewardVideoAutoEventListener mATRewardVideoAutoEventListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayStart] " + adInfo);
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
                mListener.onVideoPlayStart();
            }

            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(REWARD_SCENE_PLAY_COMPLETE_TIPS);
            }

            // Same field set as the click, end and again events: the mediated network name, its
            // placement and ad source ids, the show id, the bidding flag, eCPM, and revenue with
            // currency.
            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "show_ad";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayClicked] " + adInfo);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }

            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "click_ad";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdPlayEnd] " + adInfo);
            if (mListener != null) {
                mListener.onVideoPlayFinish();
            }
            // Reaching the end of playback counts as earning the reward even if onReward never
            // fires.
            mOnReward = true;

            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "play_finish";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adPosId = mPosId;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo adInfo) {
            LogUtils.e(TAG, "[topon reward video ad onRewardedVideoAdPlayFailed] " + errorInfo.printStackTrace());
            if (mListener != null) {
                // Only the main play failure reaches the listener; no reward flag changes here.
                mListener.onAdError(Integer.parseInt(errorInfo.getCode()), errorInfo.getFullErrorInfo());
            }
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onReward] " + adInfo);
            mOnReward = true;
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdClosed] " + adInfo);
            if (mListener != null) {
                // onAdClose is sent at once, before any reward result.
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // Timeline example: close at t=0 fires onAdClose and queues this check. At about 500
            // ms the main flag yields onAdReward or onAdRewardFailed and is cleared; at about 1000
            // ms onAdReward fires again only if the again flag is set. The second runnable is
            // queued from inside the first, so the again reward never arrives before the main
            // result.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnReward) {
                        if (mListener != null) {
                            mListener.onAdReward();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onAdRewardFailed();
                        }
                    }
                    // Cleared so that a later close without a new reward reports failure.
                    mOnReward = false;

                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnRewardAgain) {
                                if (mListener != null) {
                                    mListener.onAdReward();
                                }
                            }
                            mOnRewardAgain = false;
                        }
                    }, 500L); //need delay 500ms
                }
            }, 500L); //need delay 500ms
            // With a null listener this only logs and checks readiness, reporting nothing. It also
            // replaces any listener stored by an earlier load with null.
            load(null);
        }

        @Override
        public void onRewardedVideoAdAgainPlayStart(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayStart] " + adInfo);
            // Starting the extra play discards any earlier again reward, so only a reward earned
            // in this play counts.
            mOnRewardAgain = false;

            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "show_ad";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdAgainPlayClicked(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayClicked] " + adInfo);

            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "click_ad";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdAgainPlayEnd(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayEnd] " + adInfo);
            // As with the main play, reaching the end counts as the again reward.
            mOnRewardAgain = true;

            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "play_finish";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            analyticsInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            analyticsInfo.adExtraPosId = adInfo.getAdsourceId();
            analyticsInfo.adShowId = adInfo.getShowId();
            analyticsInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            analyticsInfo.ecpm = (float) adInfo.getEcpm();
            analyticsInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            analyticsInfo.currency = adInfo.getCurrency();
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);
        }

        @Override
        public void onRewardedVideoAdAgainPlayFailed(AdError errorInfo, ATAdInfo adInfo) {
            // Only logged; the listener hears nothing about this failure.
            LogUtils.e(TAG, "[topon reward video ad onRewardedVideoAdAgainPlayFailed] " + errorInfo.printStackTrace());
        }

        @Override
        public void onAgainReward(ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon reward video ad onAgainReward] " + adInfo);
            mOnRewardAgain = true;
        }
    };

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
        // Readiness comes entirely from the SDK's auto-load cache for this placement.
        if (ATRewardVideoAutoAd.isAdReady(mPosId)) {
            LogUtils.d(TAG, "[topon reward video ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener loadListener) {
        // Stored even when null, replacing any previous load listener.
        mLoadListener = loadListener;
        LogUtils.d(TAG, "[topon reward video ad posId] " + mPosId);

        // The result is immediate: onAdLoaded if an ad is cached, otherwise error code -1. Nothing
        // waits for a background load to finish.
        if (isReady()) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdError(-1, "topon reward video ad no ready");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene) {
        mScene = scene;
        // Maps the ad type, placement and scene to an SDK scenario id; an empty id means no
        // scenario.
        String sceneId = TopOnAdUtils.getSceneId(AdType.VIDEO, mPosId, mScene);
        if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(sceneId)) {
            // The scenario is entered before the readiness check, so it is recorded even when no
            // ad is available.
            ATRewardVideoAd.entryAdScenario(mPosId, sceneId);
        }
        if (isReady()) {
            // 事件统计
            AdsEventInfo analyticsInfo = new AdsEventInfo();
            analyticsInfo.eventName = "call_show_ad";
            analyticsInfo.scene = mScene;
            analyticsInfo.adType = AdType.VIDEO;
            analyticsInfo.adPlat = AdPlatform.TOPON_AD;
            analyticsInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(analyticsInfo);

            // Reset before showing so that a reward left over from an earlier show can't carry
            // into this one.
            mOnReward = false;

            // An empty scenario id uses the plain show overload; otherwise the scenario id is
            // passed along.
            if (TextUtils.isEmpty(sceneId)) {
                ATRewardVideoAutoAd.show(activity, mPosId, mATRewardVideoAutoEventListener);
            } else {
                //show ad with scene
                LogUtils.d(TAG, "[show topon reward video ad with scene] mScene=" + mScene + ", sceneId=" + sceneId);
                ATRewardVideoAutoAd.show(activity, mPosId, sceneId, mATRewardVideoAutoEventListener);
            }
        } else {
            if (mListener != null) {
                // Not ready is reported through the ad listener with code -2, distinct from load's
                // -1.
                mListener.onAdError(-2, "topon reward video ad no ready");
            }
        }
    }

    @Override
    public void destroy() {
        // Only drops the listeners. The SDK registration from init stays, and callbacks that still
        // arrive skip forwarding but still record analytics.
        mListener = null;
        mLoadListener = null;
    }
}
