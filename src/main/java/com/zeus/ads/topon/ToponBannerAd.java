/*
 * Shows one banner placement inside a container supplied by the caller, through ATBannerView. show
 * stores the scene and container and builds the view lazily with init. loadAd then attaches the
 * view to the container before requesting an ad. The listener set in init reports load, failure,
 * click, show and auto-refresh to the IBannerAdListener and to ZeusAdsAnalytics. hide tears
 * everything down and nulls the view and container, so a later show builds a fresh view; a load
 * failure or a close from the SDK both end in hide.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class ToponBannerAd implements IBannerAd {

    private static final String TAG = ToponBannerAd.class.getName();
    private final String mPosId;
    private ATBannerView mBannerView;
    private String mScene;
    private IBannerAdListener mListener;
    private ViewGroup mContainer;
    /**
     * Set by onBannerShow and onBannerAutoRefreshed, and cleared by hide. It decides whether hide
     * reports onAdClose, so a banner that fails before ever showing closes without a close event.
     */
    private boolean mShowing;

    /**
     * The activity is not used here; the view is built on the first show, using the activity
     * passed there.
     */
    public ToponBannerAd(Activity activity, String posId) {
        mPosId = posId;
    }

    /**
     * Must run before loadAd: it creates the view, wires the listener and sets the size. Each
     * callback reads mListener and mScene when it fires, so later changes to either apply to later
     * events.
     */
    private void init(Activity activity) {
        mBannerView = new ATBannerView(activity);
        mBannerView.setPlacementId(mPosId);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogUtils.d(TAG, "[topon banner ad onBannerLoaded] ");
                if (mListener != null) {
                    mListener.onAdLoaded();
                }

                //请求广告成功
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_success";
                info.scene = mScene;
                info.adType = AdType.BANNER;
                info.adPlat = AdPlatform.TOPON_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);
            }

            @Override
            public void onBannerFailed(AdError error) {
                LogUtils.e(TAG, "[topon banner ad onBannerFailed] " + error.printStackTrace());
                if (mListener != null) {
                    mListener.onAdError(Integer.parseInt(error.getCode()), error.getFullErrorInfo());
                }

                //请求广告失败
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_failed";
                info.scene = mScene;
                info.adType = AdType.BANNER;
                info.adPlat = AdPlatform.TOPON_AD;
                info.adPosId = mPosId;
                info.msg = error.getFullErrorInfo();
                ZeusAdsAnalytics.adEvent(info);

                // Failure tears down the view and container, and the next show creates a new view.
                // A close is reported here only if an earlier ad from this view had shown.
                hide();
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                LogUtils.d(TAG, "[topon banner ad onBannerClicked] " + entity);
                if (mListener != null) {
                    mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
                }

                //广告被点击
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "click_ad";
                info.scene = mScene;
                info.adType = AdType.BANNER;
                info.adPlat = AdPlatform.TOPON_AD;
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
            public void onBannerShow(ATAdInfo entity) {
                LogUtils.d(TAG, "[topon banner ad onBannerShow] " + entity);
                if (mBannerView != null) {
                    // Pairs with the transparent background set in addContainerView. The banner
                    // area stays see-through while loading and turns white only once an ad is
                    // shown.
                    mBannerView.setBackgroundColor(Color.WHITE);
                }

                mShowing = true;
                if (mListener != null){
                    mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
                }

                //广告展示成功
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "show_ad";
                info.scene = mScene;
                info.adType = AdType.BANNER;
                info.adPlat = AdPlatform.TOPON_AD;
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
            public void onBannerClose(ATAdInfo entity) {
                LogUtils.d(TAG, "[topon banner ad onBannerClose] " + entity);
                //广告被关闭
                hide();
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                LogUtils.d(TAG, "[topon banner ad onBannerAutoRefreshed] " + entity);
                // Each refresh counts as a new show, so onAdShow and a show_ad event are sent
                // again with the refreshed ad's info.
                mShowing = true;
                if (mListener != null) {
                    mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
                }

                //广告展示成功
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "show_ad";
                info.scene = mScene;
                info.adType = AdType.BANNER;
                info.adPlat = AdPlatform.TOPON_AD;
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
            public void onBannerAutoRefreshFail(AdError error) {
                // Refresh failures are only logged. Nothing goes to the listener or analytics, and
                // the banner is not hidden.
                LogUtils.d(TAG, "[topon banner ad onBannerAutoRefreshFail] " + error.printStackTrace());
            }
        });

        //banner尺寸适配
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Width is the screen width in pixels, halved for landscape games. Height keeps the 320:50
        // ratio by dividing by 6.4 and truncating. Example: a width of 1080 gives a height of 168;
        // a landscape 2400 becomes 1200 wide and 187 high.
        if (ZeusSDK.getInstance().isLandscapeGame()) {
            width = width / 2;
        }
        //设定一个标准的320*50
        float ratio = 320f / 50f; // banner标准尺寸比例
        int height = (int) (width / ratio);

        //使用 FrameLayout.LayoutParams适配
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        mBannerView.setLayoutParams(layoutParams);
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        // The scene can be set before show, but show overwrites it with its own argument.
        mScene = scene;
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        mScene = scene;
        mContainer = container;
        // The view is rebuilt only when missing: on the first show, or after hide or a failed
        // load. Otherwise the same view is reattached and asked to load again.
        if (mBannerView==null) {
            init(activity);
        }
        loadAd();
    }

    /**
     * Public and callable directly. After hide the view is null, so a direct call reports error -1
     * instead of rebuilding. The request event is sent and the view attached before loading
     * starts, so the view already sits in the container, transparent, while the ad loads.
     */
    public void loadAd() {
        if (mBannerView != null) {
            LogUtils.d(TAG, "[topon banner ad posId] " + mPosId);

            //请求广告
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad";
            info.scene = mScene;
            info.adType = AdType.BANNER;
            info.adPlat = AdPlatform.TOPON_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);

            addContainerView(mBannerView);
            mBannerView.loadAd();
        } else {
            LogUtils.e(TAG, "[topon banner ad is null] ");
            if (mListener != null) {
                mListener.onAdError(-1, "topon banner ad is null.");
            }
        }
    }

    private void addContainerView(ATBannerView bannerView) {
        // Does nothing without a container. The scenario is set only when getSceneId returns a
        // non-empty id for this posId and scene.
        if (mContainer != null && bannerView != null) {
            String sceneId = TopOnAdUtils.getSceneId(AdType.BANNER, mPosId, mScene);
            if (!TextUtils.isEmpty(sceneId)) {
                bannerView.setScenario(sceneId);
            }
            
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            mContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps only this banner in the container, even across repeated shows;
            // a banner still in an earlier container is taken out of it first.
            mContainer.removeAllViews();
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Added with the 320:50 layout params set in init. If the container is not a
            // FrameLayout, they are converted to its own kind of params.
            mContainer.addView(bannerView);
        }
    }

    @Override
    public void hide() {
        // The container is emptied and hidden, then the view is destroyed, and both references are
        // nulled. A second hide is therefore a no-op, and the next show starts over.
        if (mContainer!=null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }
        if (mBannerView!=null) {
            mBannerView.destroy();
            mBannerView = null;
        }

        // mShowing is cleared before notifying, so onAdClose is sent once per shown banner, even
        // if hide runs again.
        if (mShowing) {
            mShowing = false;
            if (mListener != null){
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared only after hide, so the close from hide still reaches it; later
        // callbacks find no listener.
        hide();
        mListener = null;
    }
}
