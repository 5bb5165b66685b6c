/*
 * Wraps a TopOn native ad placement behind INativeAd: load asks the ATNative loader for an ad,
 * show renders the loaded ad into a caller's container, and hide or destroy tear it down. A loaded
 * but unshown ad sits in mNativeAdTemp; show moves it to mNativeAd, and only that shown ad gets
 * activity pause, resume and destroy. mLoading and mShowing decide whether a new request is
 * allowed, and an 8-second main-thread message clears mLoading if the SDK never answers.
 * Impressions, clicks and request outcomes go both to the INativeAdListener and to
 * ZeusAdsAnalytics, and closing a shown ad preloads the next one.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponNativeAd implements INativeAd {

    private static final String TAG = ToponNativeAd.class.getName();

    /**
     * Handler message code for the 8-second load timeout; handleMessage does nothing on it except
     * clear mLoading.
     */
    private final static int LOADING_TIMEOUT = 0x01;

    /**
     * Used for the loader, dp conversion, the ATNativeAdView and resource lookups; destroy sets it
     * to null.
     */
    private Activity mActivity;
    private INativeAdListener mListener;
    private OnAdLoadListener mOnAdLoadListener;
    private String mPosId;
    private String mScene;

    private Handler mHandler;
    /**
     * True from makeAdRequest until an SDK callback or the timeout arrives; while it is set, load
     * refuses a second request.
     */
    private boolean mLoading;
    /**
     * Set only when the SDK reports an impression and cleared by hide; while it is set, load
     * refuses, and hide fires onAdClose and a preload only when it was set.
     */
    private boolean mShowing;

    private ATNative mATNativeLoader;
    /**
     * The ad currently rendered in mContainer; destroyed by hide and by the activity onDestroy
     * callback.
     */
    private NativeAd mNativeAd;
    /**
     * A loaded ad waiting to be shown; while it is non-null, isReady is true and load reports
     * success at once without a new request.
     */
    private NativeAd mNativeAdTemp;
    private ATNativeAdView mAtNativeAdView;
    private ViewGroup mContainer;
    /**
     * Views registered as ad click targets; the same list is reused across shows, so
     * bindSelfRenderView clears it before refilling.
     */
    private List<View> mClickView = new ArrayList<>();
    /**
     * Last measured container size in pixels, recorded by show and sent as the requested ad size
     * on the next load; stays zero until a laid-out container has been measured.
     */
    private int mNativeWidth;
    private int mNativeHeight;

    private ATNativeEventListener mATNativeEventListener = new ATNativeEventListener() {
        @Override
        public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
            LogUtils.d(TAG, "[topon native ad onAdImpressed] " + entity);
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }
            mShowing = true;
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "show_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.NATIVE;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            eventInfo.adSourcePosId = entity.getNetworkPlacementId();
            eventInfo.adExtraPosId = entity.getAdsourceId();
            eventInfo.adShowId = entity.getShowId();
            eventInfo.isBiddingAd = entity.isHeaderBiddingAdsource();
            eventInfo.ecpm = (float) entity.getEcpm();
            eventInfo.revenue = entity.getPublisherRevenue().floatValue();
            eventInfo.currency = entity.getCurrency();
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
            LogUtils.d(TAG, "[topon native ad onAdClicked] " + entity);
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "click_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.NATIVE;
            eventInfo.adPlat = AdPlatform.TOPON_AD;
            eventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(entity.getNetworkFirmId());
            eventInfo.adSourcePosId = entity.getNetworkPlacementId();
            eventInfo.adExtraPosId = entity.getAdsourceId();
            eventInfo.adShowId = entity.getShowId();
            eventInfo.isBiddingAd = entity.isHeaderBiddingAdsource();
            eventInfo.ecpm = (float) entity.getEcpm();
            eventInfo.revenue = entity.getPublisherRevenue().floatValue();
            eventInfo.currency = entity.getCurrency();
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onAdVideoStart(ATNativeAdView view) {
            LogUtils.d(TAG, "[topon native ad onAdVideoStart] ");
        }

        @Override
        public void onAdVideoEnd(ATNativeAdView view) {
            LogUtils.d(TAG, "[topon native ad onAdVideoEnd] ");
        }

        @Override
        public void onAdVideoProgress(ATNativeAdView view, int progress) {
            LogUtils.d(TAG, "[topon native ad onAdVideoProgress] " + progress);
        }
    };

    /**
     * Constructing registers a lifecycle listener and creates the loader at once; no ad is
     * requested until load is called.
     */
    public ToponNativeAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;

        // Bound to the main looper; a LOADING_TIMEOUT message only resets mLoading, so a stalled
        // request stops blocking load, while the waiting OnAdLoadListener is not called.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };

        // Forwards activity pause, resume and destroy only to the shown ad; a loaded but unshown
        // ad in mNativeAdTemp gets none of them.
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {

            @Override
            public void onPause() {
                if (mNativeAd != null) {
                    mNativeAd.onPause();
                }
            }

            @Override
            public void onResume() {
                if (mNativeAd != null) {
                    mNativeAd.onResume();
                }
            }

            @Override
            public void onDestroy() {
                if (mNativeAd != null) {
                    mNativeAd.destory();
                }
            }
        });

        init();
    }

    /**
     * Builds the single ATNative loader for this placement; its two callbacks end each request
     * that load starts.
     */
    private void init() {
        //init request object
        mATNativeLoader = new ATNative(mActivity, mPosId, new ATNativeNetworkListener() {
            //request success
            @Override
            public void onNativeAdLoaded() {
                LogUtils.d(TAG, "[topon native ad onNativeAdLoaded] ");
                if (mHandler != null) {
                    // Removing all messages cancels the pending timeout, since LOADING_TIMEOUT is
                    // the only message this handler is sent.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;

                if (mATNativeLoader != null) {
                    // The fetched ad is kept in mNativeAdTemp for show; the load listener is
                    // called once and then dropped, so a preload started by hide through
                    // load(null) reports to nobody.
                    mNativeAdTemp = mATNativeLoader.getNativeAd();
                    if (mNativeAdTemp != null) {
                        if (mOnAdLoadListener != null) {
                            mOnAdLoadListener.onAdLoaded();
                            mOnAdLoadListener = null;
                        }

                        AdsEventInfo eventInfo = new AdsEventInfo();
                        eventInfo.eventName = "sdk_request_ad_success";
                        eventInfo.scene = mScene;
                        eventInfo.adType = AdType.NATIVE;
                        eventInfo.adPlat = AdPlatform.TOPON_AD;
                        eventInfo.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(eventInfo);
                        return;
                    }
                }

                // A success callback that yields no ad is reported to the caller as error -1 and
                // logged as a failed request.
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "native ad is null");
                    mOnAdLoadListener = null;
                }

                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad_failed";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.TOPON_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);
            }

            //failure
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                LogUtils.e(TAG, "[topon native ad onNativeAdLoadFail] " + adError.printStackTrace());
                if (mOnAdLoadListener != null) {
                    // The SDK error code string is parsed to an int for the listener; the full
                    // error text goes to the listener and to the analytics msg field.
                    mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                    mOnAdLoadListener = null;
                }
                mLoading = false;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad_failed";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.TOPON_AD;
                eventInfo.adPosId = mPosId;
                eventInfo.msg = adError.getFullErrorInfo();
                ZeusAdsAnalytics.adEvent(eventInfo);
            }
        });
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Ready only while the loader exists and a loaded ad is waiting unshown; after show or
        // destroy this turns false.
        boolean ready = mATNativeLoader != null && mNativeAdTemp != null;
        if (ready) {
            LogUtils.d(TAG, "[topon native ad ready] true");
        }
        return ready;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Checks run in a fixed order: destroyed loader, ad on screen, ad already cached, request
        // in flight, no network. A new request is made only when all of them pass, and each
        // refusal answers the given listener with code -1 without storing it.
        if (mATNativeLoader != null) {
            if (mShowing) {
                if (listener != null) {
                    listener.onAdError(-1, "topon native ad is showing");
                }
            } else if (mNativeAdTemp != null) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else if (mLoading) {
                LogUtils.w(TAG, "[topon native ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "topon native ad is loading");
                }
            } else if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                // Stored for the SDK callbacks in init, which call it once and then clear it.
                mOnAdLoadListener = listener;
                LogUtils.d(TAG, "[topon native ad posId] " + mPosId);

                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.TOPON_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);

                Map<String, Object> localExtra = new HashMap<>();
                LogUtils.d(TAG, "[topon native ad size] mNativeWidth=" + mNativeWidth + ", mNativeHeight=" + mNativeHeight);
                // The requested size falls back to 375 by 266 dp, converted with
                // DimensUtils.dip2px, until show has measured a container; for example, after
                // showing in a 1080 by 720 px container the next request asks for 1080 by 720.
                localExtra.put("key_width", mNativeWidth > 0 ? mNativeWidth : DimensUtils.dip2px(mActivity, 375));
                localExtra.put("key_height", mNativeHeight > 0 ? mNativeHeight : DimensUtils.dip2px(mActivity, 266));
                localExtra.put("tt_image_height", 0);
                localExtra.put("gdtad_height", -2);
                mATNativeLoader.setLocalExtra(localExtra);

                // The timeout is scheduled right after the request; if the SDK answers first, its
                // callback removes it.
                mATNativeLoader.makeAdRequest();
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
                }
                mLoading = true;
            } else {
                LogUtils.w(TAG, "[topon native ad load failed] 无网络连接");
                if (listener != null) {
                    listener.onAdError(-1, "无网络连接");
                }
            }
        } else {
            if (listener != null) {
                listener.onAdError(-1, "topon native ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        // The scene is stored before the ready check, so later events carry it even when there is
        // no ad to show now.
        mScene = scene;
        mContainer = container;
        if (mContainer != null) {
            // Measuring before rendering records the container size for the next request even when
            // no ad is ready; a container not yet laid out measures 0, which makes load use the
            // default size.
            mNativeWidth = mContainer.getMeasuredWidth();
            mNativeHeight = mContainer.getMeasuredHeight();
        }
        // Nothing is rendered or reported when the container is null or no ad is cached.
        if (mContainer != null && mNativeAdTemp != null) {
            if (mNativeAd != null) {
                // The previously shown ad is destroyed before it is replaced, so the old instance
                // does not stay bound.
                mNativeAd.destory();
            }
            mNativeAd = mNativeAdTemp;
            mContainer.removeAllViews();

            View selfRenderView = null;
            ATNativePrepareInfo prepareInfo = null;
            // The ad view is added hidden and made visible only after the content is rendered into
            // it.
            mAtNativeAdView = new ATNativeAdView(mActivity);
            mContainer.addView(mAtNativeAdView);
            mAtNativeAdView.setVisibility(View.GONE);

            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG, "[on dislike click] ");
                    // The SDK close button takes the same path as the layout's close image: hide,
                    // which also preloads the next ad if an impression happened.
                    hide();
                }
            });
            // One shared listener, so impressions and clicks of every shown ad reach the same
            // analytics code.
            mNativeAd.setNativeEventListener(mATNativeEventListener);

            LogUtils.d(TAG, "[topon native ad] isNativeExpress=" + mNativeAd.isNativeExpress());
            // Self-rendered ads are drawn into the zeus_ads_topon_native_ad_item layout, looked up
            // by name in the activity's package; express ads render their own view, so prepareInfo
            // stays null for them.
            if (!mNativeAd.isNativeExpress()) {
                int layoutId = activity.getResources().getIdentifier("zeus_ads_topon_native_ad_item", "layout", activity.getPackageName());
                //获取SelfRenderView
                selfRenderView = LayoutInflater.from(activity).inflate(layoutId, null);
                // Detaches the inflated view from any parent before handing it to
                // renderAdContainer, which places it inside mAtNativeAdView.
                if (selfRenderView.getParent() != null) {
                    ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
                }

                //若存在selfRenderView，创建ATNativePrepareInfo
                prepareInfo = new ATNativePrepareInfo();
                // Binding has to come before renderAdContainer and prepare, because it fills
                // prepareInfo with the views the SDK tracks.
                bindSelfRenderView(activity, mNativeAd.getAdMaterial(), selfRenderView, prepareInfo);
                //添加广告
                mNativeAd.renderAdContainer(mAtNativeAdView, selfRenderView);
            } else {
                //将view添加到容器中
                mNativeAd.renderAdContainer(mAtNativeAdView, null);
            }

            // Made visible before prepare, which registers the views held in prepareInfo with the
            // SDK.
            mAtNativeAdView.setVisibility(View.VISIBLE);
            //准备广告相关点击事件
            mNativeAd.prepare(mAtNativeAdView, prepareInfo);

            mContainer.setVisibility(View.VISIBLE);
            // Measured again after the container is made visible, so the next load requests the
            // size this ad actually occupies.
            mNativeWidth = mContainer.getMeasuredWidth();
            mNativeHeight = mContainer.getMeasuredHeight();
            // Clearing the cache makes isReady false and lets the next load request a fresh ad.
            mNativeAdTemp = null;
        }
    }

    //绑定自渲染布局
    private void bindSelfRenderView(Context context, ATNativeMaterial adMaterial, View selfRenderView, ATNativePrepareInfo prepareInfo) {
        // Each view is found by resource name in the activity's package; the media, bottom and
        // icon areas start hidden and empty, and are shown only when the material gives them
        // content.
        FrameLayout mainLayout = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_image", "id", mActivity.getPackageName()));
        mainLayout.removeAllViews();
        mainLayout.setVisibility(View.GONE);

        RelativeLayout bottomLayout = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_bottom", "id", mActivity.getPackageName()));
        bottomLayout.setVisibility(View.GONE);

        FrameLayout iconLayout = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_icon", "id", mActivity.getPackageName()));
        iconLayout.removeAllViews();
        iconLayout.setVisibility(View.GONE);

        TextView titleText = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_title", "id", mActivity.getPackageName()));

        TextView descText = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_desc", "id", mActivity.getPackageName()));
        TextView ctaText = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_logo_text", "id", mActivity.getPackageName()));
        ATNativeImageView logoImageView = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_logo", "id", mActivity.getPackageName()));

        ImageView closeImageView = selfRenderView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_close", "id", mActivity.getPackageName()));
        // The close image stays hidden while binding and is shown at the end; tapping it calls
        // hide.
        closeImageView.setVisibility(View.GONE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // Media and bottom area act as click targets, so a tap on them counts as an ad click; the
        // close button only closes.
        mClickView.clear();
        mClickView.add(mainLayout);
        mClickView.add(bottomLayout);

        //准备添加视图预处理结果
        //添加title
        if (!TextUtils.isEmpty(adMaterial.getTitle())) {
            // Title and description are registered with prepareInfo only when non-empty; empty
            // ones are hidden.
            titleText.setText(adMaterial.getTitle());
            prepareInfo.setTitleView(titleText);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        //添加描述
        if (!TextUtils.isEmpty(adMaterial.getDescriptionText())) {
            descText.setText(adMaterial.getDescriptionText());
            prepareInfo.setDescView(descText);
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
        //添加AdIcon
        View adIconView = adMaterial.getAdIconView();
        // The icon prefers the SDK-supplied view, then an image loaded from the icon URL; with
        // neither, the icon area stays hidden.
        iconLayout.removeAllViews();
        if (adIconView != null) {
            iconLayout.addView(adIconView);
            prepareInfo.setIconView(adIconView);
            iconLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(adMaterial.getIconImageUrl())) {
            ATNativeImageView iconImageView = new ATNativeImageView(mActivity);
            iconLayout.addView(iconImageView);
            iconImageView.setImage(adMaterial.getIconImageUrl());
            prepareInfo.setIconView(iconImageView);
            iconLayout.setVisibility(View.VISIBLE);
        } else {
            iconLayout.setVisibility(View.GONE);
        }
        //添加mainView
        View videoView = adMaterial.getAdMediaView(mainLayout, mainLayout.getWidth());
        // mainLayout is cleared again after the media view is fetched with mainLayout and its
        // current width, and the view is detached from any other parent so it can be added here.
        mainLayout.removeAllViews();
        if (videoView != null && videoView.getParent() != null) {
            //videoView已经被展示或者已经添加至其他视图中的处理
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        if (videoView != null) {
            mainLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            //不存在视频
            String imageUrl = adMaterial.getMainImageUrl();
            // Without a media view the main image URL is used, else the first entry of the image
            // URL list; for example, an empty main URL with a two-entry list shows the first
            // entry. With no URL at all, mainLayout stays hidden.
            if (TextUtils.isEmpty(imageUrl)) {
                List<String> urlList = adMaterial.getImageUrlList();
                if (urlList != null && urlList.size() > 0) {
                    imageUrl = urlList.get(0);
                }
            }
            LogUtils.d(TAG, "[imageUrl] " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                ATNativeImageView mainImageView = new ATNativeImageView(mActivity);
                mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mainImageView.setImage(imageUrl);
                mainLayout.addView(mainImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                prepareInfo.setMainImageView(mainImageView);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
        //添加AdLogo
        if (adMaterial.getAdLogo() != null) {
            // The logo source order is bitmap, then AdChoice icon URL, then the advertiser name in
            // ctaText with the logo hidden; only the URL branch registers the logo with
            // prepareInfo.
            logoImageView.setImageBitmap(adMaterial.getAdLogo());
            logoImageView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(adMaterial.getAdChoiceIconUrl())) {
            logoImageView.setImage(adMaterial.getAdChoiceIconUrl());
            prepareInfo.setAdLogoView(logoImageView);
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            logoImageView.setImageBitmap(null);
            logoImageView.setVisibility(View.GONE);
            String adFrom = adMaterial.getAdFrom();
            if (!TextUtils.isEmpty(adFrom)) {
                ctaText.setText(adFrom);
                ctaText.setVisibility(View.VISIBLE);
            }
        }
        //添加关闭按钮
        closeImageView.setVisibility(View.VISIBLE);
        // Registered with the SDK as the close view, while mClickView holds only the media and
        // bottom areas.
        prepareInfo.setCloseView(closeImageView);
        //注册可点击的View，点击后与CTA的点击效果一致
        prepareInfo.setClickViewList(mClickView);
        // The bottom area is shown at the end no matter which fields were filled.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Each step checks for null, so hide can run when nothing is on screen.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        if (mNativeAd != null) {
            if (mAtNativeAdView != null) {
                // Unbinds the ad from its view before destroying it.
                mNativeAd.clear(mAtNativeAdView);
            }
            mNativeAd.destory();
            mNativeAd = null;
        }
        // Close is reported and the next ad preloaded only after an impression; hiding an ad that
        // was rendered but never counted as shown does neither.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            //show ad 之后预请求 ad
            load(null);
        }
    }

    @Override
    public void destroy() {
        // hide tears down any shown ad first; the cached unshown ad is destroyed separately below.
        hide();
        if (mNativeAdTemp != null) {
            mNativeAdTemp.destory();
            mNativeAdTemp = null;
        }

        mContainer = null;
        // With the loader set to null, load answers with the destroy error and isReady stays
        // false.
        mATNativeLoader = null;
        mActivity = null;
        mOnAdLoadListener = null;
        mListener = null;
    }
}
