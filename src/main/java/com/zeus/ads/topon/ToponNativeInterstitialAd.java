/*
 * Loads one native ad from the TopOn library ahead of time and shows it in a centred dialog as an
 * interstitial, reporting load, show, click, close and reward outcomes to a listener and to
 * analytics. load() requests an ad into mNativeAdTemp, and show() moves it into mNativeAd, renders
 * it into mContainer and opens mAdDialog. hide() runs on dialog dismiss, on the library's dislike
 * button and on the close view; it tears the ad down, reports close and reward, then preloads the
 * next ad. State is shared through boolean flags: mLoading blocks duplicate requests, mShowing is
 * set at impression, mIsReward comes from show() and mOnReward is set by a click.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.topon.utils.TopOnAdUtils;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description topon原生插屏广告
 */
public class ToponNativeInterstitialAd implements IInterstitialAd, DialogInterface.OnDismissListener {

    private static final String TAG = ToponNativeInterstitialAd.class.getName();
    /**
     * Toast text shown at impression, only for reward shows and only when the stored "adguide"
     * flag is true.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    /**
     * Message code posted 8000 ms after each request; when it fires, mHandler clears mLoading.
     */
    private static final int LOADING_TIMEOUT = 1;

    private Activity mActivity;
    private IInterstitialAdListener mListener;
    private String mPosId;
    private String mScene;

    private ToponNativeInterstitialAdDialog mAdDialog;
    private ATNativeAdView mAtNativeAdView;
    private ATNative mATNativeLoader;
    /**
     * Ad currently rendered in the dialog; the lifecycle listener forwards pause, resume and
     * destroy to this ad only, not to mNativeAdTemp.
     */
    private NativeAd mNativeAd;
    /**
     * Loaded ad waiting to be shown; isReady() depends on it, and show() hands it to mNativeAd and
     * nulls it, so each loaded ad is shown at most once.
     */
    private NativeAd mNativeAdTemp;
    private FrameLayout mContainer;
    /**
     * Set only in onAdImpressed, not in show(), so hide() reports close and reward and reloads
     * only after the ad actually made an impression.
     */
    private boolean mShowing;
    /**
     * Reused for each self-rendered ad: bindSelfRenderView clears it and refills it with the media
     * area and the bottom bar.
     */
    private List<View> mClickView = new ArrayList<>();
    /**
     * Guards against overlapping requests; cleared by either load callback or by the 8000 ms
     * timeout message, whichever comes first.
     */
    private boolean mLoading;
    /**
     * Set by a click and read 800 ms after close to choose between onAdReward and
     * onAdRewardFailed; reset in show() and after that decision.
     */
    private boolean mOnReward;
    private boolean mIsReward;
    private Handler mHandler;
    /**
     * One-shot load callback: each load callback calls it once and then clears it, so a late
     * result cannot reach it twice.
     */
    private OnAdLoadListener mOnAdLoadListener;

    public ToponNativeInterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
        // The handler is bound to the main looper, so the timeout clears mLoading on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
        // The registered listener captures this instance and forwards host activity lifecycle
        // events to the ad on screen, if there is one.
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
        // Builds the dialog first, because initDialog needs mActivity and creates the mContainer
        // that show() renders into.
        init();
    }

    private void init() {
        initDialog();
        // A single loader is kept for the object's lifetime; destroy() nulls it, and load() and
        // isReady() treat null as destroyed.
        mATNativeLoader = new ATNative(mActivity, mPosId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.d(TAG, "[topon native interstitial ad onNativeAdLoaded] ");
                if (mHandler != null) {
                    // Removes the pending timeout so it cannot clear mLoading for a later request.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                if (mATNativeLoader != null) {
                    // A success callback can still yield no ad; that case falls through to the
                    // failure path, which reports error -1 and a failed-request event.
                    mNativeAdTemp = mATNativeLoader.getNativeAd();
                    if (mNativeAdTemp != null) {
                        // Reports success before logging analytics, then drops the listener so it
                        // fires at most once per request.
                        if (mOnAdLoadListener != null) {
                            mOnAdLoadListener.onAdLoaded();
                            mOnAdLoadListener = null;
                        }
                        AdsEventInfo adsEventInfo = new AdsEventInfo();
                        adsEventInfo.eventName = "sdk_request_ad_success";
                        adsEventInfo.scene = mScene;
                        adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                        adsEventInfo.adPlat = AdPlatform.TOPON_AD;
                        adsEventInfo.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(adsEventInfo);
                        return;
                    }
                }
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "native ad is null");
                    mOnAdLoadListener = null;
                }
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad_failed";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.TOPON_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // On failure the listener gets the library's error code and full error text, and
                // mLoading and the timeout are cleared so a new load() can start.
                LogUtils.e(TAG, "[topon native interstitial ad onNativeAdLoadFail] " + adError.printStackTrace());
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
                    mOnAdLoadListener = null;
                }
                mLoading = false;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad_failed";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.TOPON_AD;
                adsEventInfo.adPosId = mPosId;
                adsEventInfo.msg = adError.getFullErrorInfo();
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }
        });
    }

    @Override
    public void setAdListener(IInterstitialAdListener adListener) {
        mListener = adListener;
    }

    @Override
    public void setAdScene(String adScene) {
        mScene = adScene;
    }

    /**
     * Ready means the loader still exists and an unshown ad is cached; the ad on screen does not
     * count.
     */
    @Override
    public boolean isReady() {
        if (mATNativeLoader != null && mNativeAdTemp != null) {
            LogUtils.d(TAG, "[topon native interstitial ad ready]true");
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: destroyed, showing, already loaded, loading, then network. Only the
     * last path starts a request; the others answer the listener at once, with onAdLoaded for a
     * cached ad and an error for the rest.
     */
    @Override
    public void load(OnAdLoadListener adLoadListener) {
        if (mATNativeLoader != null) {
            if (mShowing) {
                if (adLoadListener != null) {
                    adLoadListener.onAdError(-1, "topon native interstitial ad is showing");
                }
                return;
            }
            if (mNativeAdTemp != null) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoaded();
                }
                return;
            }
            if (mLoading) {
                LogUtils.w(TAG, "[topon native interstitial ad is loading] " + mPosId);
                if (adLoadListener != null) {
                    adLoadListener.onAdError(-1, "topon native interstitial ad is loading");
                }
                return;
            }
            if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                // The listener is stored only when a request really starts, so an early return
                // never replaces the listener of a request in flight.
                mOnAdLoadListener = adLoadListener;
                LogUtils.d(TAG, "[topon native interstitial ad posId] " + mPosId);
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.TOPON_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
                // Local extras are set before makeAdRequest so they apply to this request; the
                // width and height are 375 and 266 dp, converted to pixels for the current screen.
                Map<String, Object> localParams = new HashMap<>();
                localParams.put("key_width", DimensUtils.dip2px(mActivity, 375.0F));
                localParams.put("key_height", DimensUtils.dip2px(mActivity, 266.0F));
                localParams.put("tt_image_height", 0);
                localParams.put("gdtad_height", -2);
                mATNativeLoader.setLocalExtra(localParams);
                mATNativeLoader.makeAdRequest();
                // Arms the 8000 ms timeout; if neither callback arrives, mLoading is cleared and
                // the next load() can try again.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                }
                mLoading = true;
            } else {
                LogUtils.w(TAG, "[topon native interstitial ad load failed] 无网络连接");
                if (adLoadListener != null) {
                    adLoadListener.onAdError(-1, "无网络连接");
                }
            }
        } else {
            // Reached after destroy(), which nulls the loader.
            if (adLoadListener != null) {
                adLoadListener.onAdError(-1, "topon native interstitial ad is destroy");
            }
        }
    }

    /**
     * Scene and reward mode are saved before any check, so analytics and reward use them even when
     * the call returns early. If no ad is cached or the container is gone, nothing is shown and no
     * listener callback fires.
     */
    @Override
    public void show(Activity activity, String adScene, boolean isReward) {
        mScene = adScene;
        mIsReward = isReward;
        // Refuses a second show while an impressed ad is on screen and reports it as an error.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdError(-1, "topon native interstitial is showing");
            }
            LogUtils.e(TAG, "[topon native interstitial is showing] ");
            return;
        }
        if (mContainer != null && mNativeAdTemp != null) {
            if (mNativeAd != null) {
                // Releases the previous ad before the cached one takes its place, so only one
                // rendered ad is held at a time.
                mNativeAd.destory();
            }
            mNativeAd = mNativeAdTemp;
            // Gives each show a fresh ATNativeAdView in an empty container, centred and wrapping
            // its content.
            mContainer.removeAllViews();
            mAtNativeAdView = new ATNativeAdView(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mContainer.addView(mAtNativeAdView, layoutParams);
            // The ad view stays hidden while the ad is rendered into it and becomes visible just
            // before prepare().
            mAtNativeAdView.setVisibility(View.GONE);
            // The library's dislike or close button hides the ad the same way as dismissing the
            // dialog.
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    LogUtils.d(TAG, "[on dislike click] ");
                    hide();
                }
            });
            mNativeAd.setNativeEventListener(mATNativeEventListener);
            ATNativePrepareInfo atNativePrepareInfo = null;
            // Express ads render themselves; other ads are bound into the inflated layout, found
            // by resource name at runtime, and registered through atNativePrepareInfo.
            final boolean isNativeExpress = mNativeAd.isNativeExpress();
            LogUtils.d(TAG, "[topon native interstitial ad] isNativeExpress=" + isNativeExpress);
            if (!isNativeExpress) {
                View selfRenderView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("zeus_ads_topon_native_ad_item", "layout", activity.getPackageName()), null);
                // Detaches the inflated view if it already has a parent, because a view with a
                // parent cannot be added to another container.
                if (selfRenderView.getParent() != null) {
                    ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
                }
                atNativePrepareInfo = new ATNativePrepareInfo();
                bindSelfRenderView(activity, mNativeAd.getAdMaterial(), selfRenderView, atNativePrepareInfo);
                mNativeAd.renderAdContainer(mAtNativeAdView, selfRenderView);
            } else {
                mNativeAd.renderAdContainer(mAtNativeAdView, null);
            }
            mAtNativeAdView.setVisibility(View.VISIBLE);
            // prepare() gets the same ad view and, for self-rendered ads, the views registered in
            // bindSelfRenderView; for express ads the prepare info is null.
            mNativeAd.prepare(mAtNativeAdView, atNativePrepareInfo);
            mContainer.setVisibility(View.VISIBLE);
            if (mAdDialog != null) {
                mAdDialog.show();
            }
            // Clears the cache so isReady() turns false and the next load() requests a new ad, and
            // clears any click left from the previous show.
            mNativeAdTemp = null;
            mOnReward = false;
        }
    }

    /**
     * Runs whenever the ad should go away: on dialog dismiss, the dislike button or the close
     * view. It can run more than once for one show; each step checks its state first, so a
     * repeated call finds the dialog closed, the ad null and mShowing false, and does nothing.
     */
    private void hide() {
        if (mAdDialog != null && mAdDialog.isShowing()) {
            mAdDialog.dismiss();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        // Clears the ad from its view before destroying it and drops the reference so the
        // lifecycle listener stops forwarding to it.
        if (mNativeAd != null) {
            if (mAtNativeAdView != null) {
                mNativeAd.clear(mAtNativeAdView);
            }
            mNativeAd.destory();
            mNativeAd = null;
        }
        // Close, reward and reload happen only if an impression set mShowing; clearing the flag
        // first means a repeated call cannot report twice.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.TOPON_AD, mScene);
            }
            // Reward is decided 800 ms after the close callback: a click during the show gives
            // onAdReward, otherwise onAdRewardFailed; plain shows get neither.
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
            }, 800);
            // Preloads the next ad with no listener; load() declines on its own if an ad is
            // cached, a request is running or there is no network.
            load(null);
        }
    }

    /**
     * Hides first, which may report close and reward, then releases the unshown ad and nulls the
     * references. After this, load() reports destroyed and isReady() is false.
     */
    @Override
    public void destroy() {
        hide();
        if (mNativeAdTemp != null) {
            mNativeAdTemp.destory();
            mNativeAdTemp = null;
        }
        mContainer = null;
        mATNativeLoader = null;
        mActivity = null;
        mOnAdLoadListener = null;
        mListener = null;
        mAdDialog = null;
    }

    /**
     * Any dismissal of the dialog, including by the system or the back key, goes through hide().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        hide();
    }

    /**
     * Creates the container and dialog once, and only while an activity is set.
     */
    private void initDialog() {
        if (mAdDialog == null && mActivity != null) {
            mContainer = new FrameLayout(mActivity);
            mAdDialog = new ToponNativeInterstitialAdDialog(mActivity);
            // Landscape uses half the window width and three quarters of its height; portrait uses
            // three quarters of the width and half the height. For example, a 1080 by 1920
            // portrait window gives an 810 by 960 container.
            int width = ZeusSDK.getInstance().isLandscapeGame() ? DimensUtils.getWindowWidth(mActivity) / 2 : DimensUtils.getWindowWidth(mActivity) * 3 / 4;
            int height = ZeusSDK.getInstance().isLandscapeGame() ? DimensUtils.getWindowHeight(mActivity) * 3 / 4 : DimensUtils.getWindowHeight(mActivity) / 2;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            mAdDialog.addContentView(mContainer, layoutParams);
            mAdDialog.setOnDismissListener(this);
        }
    }

    /**
     * Fills the inflated layout from the ad material and registers the views it fills with
     * atNativePrepareInfo. Every section starts hidden and is shown only when the material has
     * content for it; the close view and bottom bar are shown last.
     */
    private void bindSelfRenderView(final Context context, ATNativeMaterial nativeMaterial, View topView, ATNativePrepareInfo atNativePrepareInfo) {
        FrameLayout mediaViewLayout = (FrameLayout) topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_image", "id", mActivity.getPackageName()));
        // Starts from an empty, hidden media area, so a layout without media or image stays
        // collapsed.
        mediaViewLayout.removeAllViews();
        mediaViewLayout.setVisibility(View.GONE);
        RelativeLayout bottomLayout = topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_bottom", "id", mActivity.getPackageName()));
        bottomLayout.setVisibility(View.GONE);
        FrameLayout iconLayout = (FrameLayout) topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_icon", "id", mActivity.getPackageName()));
        iconLayout.removeAllViews();
        iconLayout.setVisibility(View.GONE);
        TextView titleView = (TextView) topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_title", "id", mActivity.getPackageName()));
        TextView descView = (TextView) topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_desc", "id", mActivity.getPackageName()));
        TextView cta = topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_logo_text", "id", mActivity.getPackageName()));
        ATNativeImageView adLogo = topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_logo", "id", mActivity.getPackageName()));
        ImageView closeView = (ImageView) topView.findViewById(mActivity.getResources().getIdentifier("zeus_ads_topon_native_ad_close", "id", mActivity.getPackageName()));
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mClickView.clear();
        // The close view is not a click view, so tapping close never counts as a click.
        mClickView.add(mediaViewLayout);
        mClickView.add(bottomLayout);
        // Title and description are registered with the prepare info only when they have text;
        // empty ones stay hidden and unregistered.
        if (!TextUtils.isEmpty(nativeMaterial.getTitle())) {
            titleView.setText(nativeMaterial.getTitle());
            atNativePrepareInfo.setTitleView(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(nativeMaterial.getDescriptionText())) {
            descView.setText(nativeMaterial.getDescriptionText());
            atNativePrepareInfo.setDescView(descView);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
        // Icon comes from the material's own icon view first; if there is none, an image view is
        // loaded from the icon URL, and if that is empty too the icon area stays hidden.
        View adIconView = nativeMaterial.getAdIconView();
        iconLayout.removeAllViews();
        if (adIconView != null) {
            iconLayout.addView(adIconView);
            atNativePrepareInfo.setIconView(adIconView);
            iconLayout.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(nativeMaterial.getIconImageUrl())) {
                ATNativeImageView adIconImageView = new ATNativeImageView(mActivity);
                iconLayout.addView(adIconImageView);
                adIconImageView.setImage(nativeMaterial.getIconImageUrl());
                atNativePrepareInfo.setIconView(adIconImageView);
                iconLayout.setVisibility(View.VISIBLE);
            } else {
                iconLayout.setVisibility(View.GONE);
            }
        }
        // The media view is taken before the layout is cleared again; it is detached from any
        // earlier parent so it can be added here full size.
        View video = nativeMaterial.getAdMediaView(mediaViewLayout, mediaViewLayout.getWidth());
        mediaViewLayout.removeAllViews();
        if (video != null) {
            if (video.getParent() != null) {
                ((ViewGroup) (video.getParent())).removeView(video);
            }
        }
        if (video != null) {
            mediaViewLayout.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mediaViewLayout.setVisibility(View.VISIBLE);
        } else {
            // With no media view, the main image URL is used, or else the first entry of the image
            // list; if both are empty, the media area stays hidden.
            String imageUrl = nativeMaterial.getMainImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                List<String> imageList = nativeMaterial.getImageUrlList();
                if (imageList != null && imageList.size() > 0) {
                    imageUrl = imageList.get(0);
                }
            }
            LogUtils.d(TAG, "[imageUrl] " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                ATNativeImageView imageView = new ATNativeImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImage(imageUrl);
                mediaViewLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                atNativePrepareInfo.setMainImageView(imageView);
                mediaViewLayout.setVisibility(View.VISIBLE);
            }
        }
        // A ready logo bitmap is shown directly; only the URL-loaded logo is registered as the ad
        // logo view; with neither, the logo is cleared and hidden.
        if (nativeMaterial.getAdLogo() != null) {
            adLogo.setImageBitmap(nativeMaterial.getAdLogo());
            adLogo.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(nativeMaterial.getAdChoiceIconUrl())) {
                adLogo.setImage(nativeMaterial.getAdChoiceIconUrl());
                atNativePrepareInfo.setAdLogoView(adLogo);
                adLogo.setVisibility(View.VISIBLE);
            } else {
                adLogo.setImageBitmap(null);
                adLogo.setVisibility(View.GONE);
            }
        }
        // The close view gets both hide() as its click handler and registration as the library's
        // close view, while mClickView holds the clickable areas.
        closeView.setVisibility(View.VISIBLE);
        atNativePrepareInfo.setCloseView(closeView);
        atNativePrepareInfo.setClickViewList(mClickView);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Event callbacks shared by every shown ad; show() attaches this same listener to each new
     * NativeAd.
     */
    private ATNativeEventListener mATNativeEventListener = new ATNativeEventListener() {
        @Override
        public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
            LogUtils.d(TAG, "[topon native interstitial ad onAdImpressed] " + adInfo);
            // Guide toast shows only for reward shows and when the stored flag is true.
            if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
            }
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.TOPON_AD, mScene);
            }
            // The ad counts as showing from the impression on, which later lets hide() fire close,
            // reward and reload.
            mShowing = true;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(adInfo.getNetworkFirmId());
            adsEventInfo.adSourcePosId = adInfo.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = adInfo.getAdsourceId();
            adsEventInfo.adShowId = adInfo.getShowId();
            adsEventInfo.isBiddingAd = adInfo.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) adInfo.getEcpm();
            adsEventInfo.revenue = adInfo.getPublisherRevenue().floatValue();
            adsEventInfo.currency = adInfo.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
            LogUtils.d(TAG, "[topon native interstitial ad onAdClicked] " + atAdInfo);
            // Any click during the show makes the reward succeed when the ad is closed.
            mOnReward = true;
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.TOPON_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.TOPON_AD;
            adsEventInfo.adSourcePlat = TopOnAdUtils.getNetWorkName(atAdInfo.getNetworkFirmId());
            adsEventInfo.adSourcePosId = atAdInfo.getNetworkPlacementId();
            adsEventInfo.adExtraPosId = atAdInfo.getAdsourceId();
            adsEventInfo.adShowId = atAdInfo.getShowId();
            adsEventInfo.isBiddingAd = atAdInfo.isHeaderBiddingAdsource();
            adsEventInfo.ecpm = (float) atAdInfo.getEcpm();
            adsEventInfo.revenue = atAdInfo.getPublisherRevenue().floatValue();
            adsEventInfo.currency = atAdInfo.getCurrency();
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        // Video start, end and progress are only logged and do not affect reward or state.
        @Override
        public void onAdVideoStart(ATNativeAdView view) {
            LogUtils.d(TAG, "[topon native interstitial ad onAdVideoStart] ");
        }

        @Override
        public void onAdVideoEnd(ATNativeAdView view) {
            LogUtils.d(TAG, "[topon native interstitial ad onAdVideoEnd] ");
        }

        @Override
        public void onAdVideoProgress(ATNativeAdView view, int progress) {
            LogUtils.d(TAG, "[topon native interstitial ad onAdVideoProgress] " + progress);
        }
    };
}
