/*
 * Wraps a TopOn (AnyThink SDK) splash ad behind the ISplashAd interface. The caller sets a
 * listener and then calls show. show inflates a branded splash layout into the given container,
 * builds an ATSplashAd for the position id, reports a request event and starts loading. From then
 * on the SDK drives the flow through the single mATSplashAdListener field. When the ad loads, that
 * listener hides the logo bar, enters the ad scenario and shows the ad inside the inflated
 * container. Its other callbacks pass show, click, close and error on to the caller's listener and
 * send analytics events tagged with the same scene and position id.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponSplashAd implements ISplashAd {
    private static final String TAG = ToponSplashAd.class.getName();

    /**
     * Built again by each show call through init and set to null by destroy; onAdLoaded checks it
     * for null before loading status or showing.
     */
    private ATSplashAd mATSplashAd;

    private Activity mActivity;
    private ISplashAdListener mListener;
    /**
     * Holds either a plain placement id or a JSON object string. init overwrites it with the
     * extracted topon_splashId once that key is read, so later analytics events report the
     * extracted id.
     */
    private String mPosId;
    private String mTitle;
    private String mDesc;

    /**
     * Inner container of the inflated layout that the SDK ad is rendered into; the adContainer
     * passed to show holds the whole layout instead.
     */
    private FrameLayout mSplashContainer;
    private ImageView mLogoIconView;
    private RelativeLayout mLogoView;
    private TextView mDesView;
    private TextView mTitleView;
    /**
     * Scene from the latest show call, copied into every analytics event and listener callback.
     */
    private String mScene;

    /**
     * appName and appDesc fill the logo bar under the ad; init hides the bar unless both are
     * non-empty.
     */
    public ToponSplashAd(String posId, String appName, String appDesc) {
        this.mPosId = posId;
        this.mTitle = appName;
        this.mDesc = appDesc;
    }

    @Override
    public void setAdListener(ISplashAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void show(Activity activity, ViewGroup adContainer, int timeOut, String scene) {
        this.mScene = scene;
        this.mActivity = activity;
        init(activity, adContainer, mTitle, mDesc);
        if (mATSplashAd != null) {
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.SPLASH;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
            mATSplashAd.loadAd();
        }
    }

    private void init(Activity activity, ViewGroup adContainer, String appName, String appDesc) {
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        // The layout and view ids are resolved by name at runtime, so they must exist in the host
        // app's package resources.
        View relativeLayout = inflater.inflate(activity.getResources().getIdentifier("zeus_ads_topon_layout_splash_2", "layout", activity.getPackageName()), null);
        mSplashContainer = relativeLayout.findViewById(activity.getResources().getIdentifier("zeus_ads_topon_splash_container", "id", activity.getPackageName()));
        mLogoView = relativeLayout.findViewById(activity.getResources().getIdentifier("zeus_ads_topon_splash_logo_view", "id", activity.getPackageName()));

        if (mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
        }
        mDesView = relativeLayout.findViewById(activity.getResources().getIdentifier("zeus_ads_topon_splash_desc", "id", activity.getPackageName()));
        mTitleView = relativeLayout.findViewById(activity.getResources().getIdentifier("zeus_ads_topon_splash_title", "id", activity.getPackageName()));
        mLogoIconView = relativeLayout.findViewById(activity.getResources().getIdentifier("zeus_ads_topon_splash_logo", "id", activity.getPackageName()));

        // Texts are cut to fit the bar; a 10-character name such as "ABCDEFGHIJ" becomes
        // "ABCDEFGH", and descriptions keep at most 13 characters.
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appDesc)) {
            if (appName.length() > 8) {
                appName = appName.substring(0, 8);
            }
            if (appDesc.length() > 13) {
                appDesc = appDesc.substring(0, 13);
            }
            mTitleView.setText(appName);
            mDesView.setText(appDesc);

            // A failure to load the app icon is only printed; the title and description stay set.
            try {
                Drawable appIcon = activity.getPackageManager().getApplicationIcon(activity.getPackageName());
                if (appIcon != null && mLogoIconView != null) {
                    mLogoIconView.setImageDrawable(appIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If either text is empty, the whole logo bar is hidden rather than shown half-filled.
            mLogoView.setVisibility(View.GONE);
        }

        // -1 for both sizes is MATCH_PARENT, so the splash layout fills adContainer.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        adContainer.addView(relativeLayout, flp);
        // A posId wrapped in braces is a JSON config holding the placement id and a default config
        if (!TextUtils.isEmpty(mPosId) && mPosId.startsWith("{") && mPosId.endsWith("}")) {
            try {
                LogUtils.d(TAG, "[topon splash ad posId config] " + mPosId);
                JSONObject jsonObject = new JSONObject(mPosId);
                // getString throws JSONException when a key is missing. Control then falls through
                // to the plain constructor below, and mPosId keeps whatever value it held at that
                // point.
                this.mPosId = jsonObject.getString("topon_splashId");
                LogUtils.d(TAG, "[topon_splashId] " + mPosId);
                if (!TextUtils.isEmpty(mPosId)) {
                    String defaultConfig = jsonObject.getString("defaultConfig");
                    LogUtils.d(TAG, "[defaultConfig] " + defaultConfig);
                    if (!TextUtils.isEmpty(defaultConfig)) {
                        mATSplashAd = new ATSplashAd(activity, mPosId, mATSplashAdListener, 6000, defaultConfig);
                        // Returning here stops the plain constructor below from replacing the ad
                        // built with the default config.
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the id is not wrapped in braces, when parsing fails, or when either
        // extracted value is empty. If only defaultConfig was empty, the extracted id is used
        // here.
        LogUtils.d(TAG, "[topon splash ad posId] " + mPosId);
        mATSplashAd = new ATSplashAd(activity, mPosId, mATSplashAdListener, 6000);
    }

    @Override
    public void destroy() {
        // Only the references are dropped. Callbacks arriving afterwards skip the caller's
        // listener, and in onAdLoaded they also skip the status logging and the show step.
        mATSplashAd = null;
        mActivity = null;
        mListener = null;
    }

    /**
     * Assigned as a field initializer, so it already exists when init passes it into the
     * ATSplashAd constructor.
     */
    private ATSplashAdListener mATSplashAdListener = new ATSplashAdListener() {
        @Override
        public void onAdLoaded(boolean isTimeout) {
            // isTimeout is only logged. The caller is notified and the success event is sent
            // before the ad is shown, and the logo bar is hidden so the ad can use the space.
            LogUtils.d(TAG, "[topon splash ad onAdLoaded] " + isTimeout);
            if (mListener != null) {
                mListener.onAdLoaded();
            }

            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_success";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.SPLASH;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);

            if (mLogoView != null) {
                mLogoView.setVisibility(View.GONE);
            }

            // An empty scene id skips the scenario entry and makes the show call below use the
            // overload without a scene.
            String adscenesId = TopOnAdUtils.getSceneId(AdType.SPLASH, mPosId, mScene);
            if (!TextUtils.isEmpty(mPosId) && !TextUtils.isEmpty(adscenesId)) {
                ATSplashAd.entryAdScenario(mPosId, adscenesId);
            }

            // The status and cache lookups below only write log lines and do not affect whether
            // the ad is shown.
            if (mATSplashAd != null) {
                if (mATSplashAd.checkAdStatus() != null) {
                    if (mATSplashAd.checkAdStatus().getATTopAdInfo() != null) {
                        ATAdInfo adInfo = mATSplashAd.checkAdStatus().getATTopAdInfo();
                        LogUtils.d(TAG, "[topon splash ad checkAdStatus] " + TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId()) + "(" + adInfo.getNetworkPlacementId() + "): " + adInfo.getPublisherRevenue());
                    }
                }
                if (mATSplashAd.checkValidAdCaches() != null && !mATSplashAd.checkValidAdCaches().isEmpty()) {
                    for (ATAdInfo atAdInfo : mATSplashAd.checkValidAdCaches()) {
                        if (atAdInfo != null) {
                            LogUtils.d(TAG, "[topon splash ad checkValidAdCaches] " + TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId()) + "(" + atAdInfo.getNetworkPlacementId() + "): " + atAdInfo.getPublisherRevenue());
                        }
                    }
                }
            }

            if (mATSplashAd != null) {
                if (!TextUtils.isEmpty(adscenesId)) {
                    // The ad is shown into mSplashContainer inside the layout that init added,
                    // using the activity stored by show.
                    mATSplashAd.show(mActivity, mSplashContainer, adscenesId);
                } else {
                    mATSplashAd.show(mActivity, mSplashContainer);
                }
            }
        }

        @Override
        public void onAdShow(ATAdInfo returnParam) {
            // The event carries the serving network's name, placement, ad-source id, show id and
            // bidding flag from the ATAdInfo. getEcpm is narrowed to float, and the revenue is
            // taken from the boxed value through floatValue.
            LogUtils.d(TAG, "[topon splash ad onAdShow] " + returnParam);
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.SPLASH;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(returnParam.getNetworkFirmId());
            adsEventInfo.adSourcePosId = returnParam.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = returnParam.getAdsourceId();
            adsEventInfo.adShowId = returnParam.getShowId();
            adsEventInfo.isBiddingAd = returnParam.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) returnParam.getEcpm();
            adsEventInfo.revenue = returnParam.getPublisherRevenue().floatValue();
            adsEventInfo.currency = returnParam.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdClick(ATAdInfo returnParam) {
            // Builds the same fields as onAdShow, but under the event name click_ad.
            LogUtils.d(TAG, "[topon splash ad onAdClick] " + returnParam);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.SPLASH;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(returnParam.getNetworkFirmId());
            adsEventInfo.adSourcePosId = returnParam.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = returnParam.getAdsourceId();
            adsEventInfo.adShowId = returnParam.getShowId();
            adsEventInfo.isBiddingAd = returnParam.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) returnParam.getEcpm();
            adsEventInfo.revenue = returnParam.getPublisherRevenue().floatValue();
            adsEventInfo.currency = returnParam.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdDismiss(ATAdInfo addInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
            // Any splash eye ad attached to the dismissal is destroyed before the caller hears of
            // the close. No analytics event is sent for a dismissal.
            LogUtils.d(TAG, "[topon splash ad onAdDismissed] " + addInfo);
            if (atSplashAdExtraInfo != null) {
                IATSplashEyeAd atSplashEyeAd = atSplashAdExtraInfo.getAtSplashEyeAd();
                if (atSplashEyeAd != null) {
                    atSplashEyeAd.destroy();
                }
            }

            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
        }

        @Override
        public void onNoAdError(AdError adError) {
            // The SDK's error code string is parsed to an int for the listener. The full error
            // info goes both to the listener and into the failure event's msg field.
            LogUtils.e(TAG, "[topon splash ad onNoAdError] " + adError.printStackTrace());
            if (mListener != null) {
                mListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad_failed";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.SPLASH;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adPosId = mPosId;
            adsEventInfo.msg = adError.getFullErrorInfo();
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdLoadTimeout() {
            // A timeout is only logged; neither the caller's listener nor analytics hears of it
            // from this callback.
            LogUtils.e(TAG, "[topon splash ad onAdLoadTimeout] ");
        }
    };

}
