/*
 * Wraps one feed ad's AdInfo as a TapFeedAd that a host can either render with its own views,
 * through registerViewForInteraction, or have rendered from a built-in layout, through render.
 * Registration binds click listeners that lead into handleViewClick and handleCreativeClick; these
 * report the click, then start, pause, resume or install a download through the DownloadManager,
 * or open a page. Registration also enrolls the container with the exposure manager and a
 * ValidViewTracker, and may attach an overlay. The video controls reach the FeedAdVideoView that
 * getAdView caches in videoViews under containerView, so their effect on playback needs
 * registration and getAdView first. dispose tears all of this down and clears the listeners and
 * the context.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.TapFeedAdView;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 原生信息流广告
 */
public final class TapFeedAdImpl implements TapFeedAd {

    /**
     * Tag key that wrapWithOverlay uses to mark the FrameLayout it inserts. A second call on the
     * same view then finds the existing wrapper and reuses it instead of nesting another.
     */
    public static final int overlayTagKey = R.id.tapad_overlay_wrapper_tag;
    public final AdInfo adInfo;
    /**
     * Fallback list that getImageInfoList returns when the ad has no materialInfo; this class does
     * not add to it.
     */
    public final ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Read once in the constructor. When true, the first registerViewForInteraction call that
     * takes an Activity swaps in a new DownloadManager and a new exposure manager.
     */
    public final boolean preloadSupported;
    public final NotificationSender notificationSender;
    public final DownloadDialogHandler downloadDialogHandler;
    /**
     * render needs this listener: while it is null, render logs and returns without any callback,
     * so setExpressRenderListener must be called first.
     */
    public TapFeedAd.ExpressRenderListener expressRenderListener;
    /**
     * Weak, so the ad does not keep an Activity alive. Registration replaces it with the Activity
     * or the container's context, and dispose resets it to an empty reference, so later get()
     * calls return null instead of throwing.
     */
    public WeakReference<Context> contextRef;
    /**
     * Not final, because the preload path in registerViewForInteraction replaces it. Callbacks
     * read the field at the time they run.
     */
    public DownloadManager downloadManager;

    public TapAppDownloadListener downloadListener;
    /**
     * Makes the preload-path replacement of downloadManager happen at most once per ad, even if
     * registration is repeated or called from several threads.
     */
    public final AtomicBoolean downloadListenerRegistered = new AtomicBoolean(false);
    /**
     * Set by registerViewForInteraction and used as the key into videoViews by every video-control
     * method. It is null before registration and after dispose; getAdView never stores a view
     * under a null key, so lookups then find nothing.
     */
    public ViewGroup containerView;

    /**
     * Created on each registration with a non-null container. It runs the valid-exposure callback
     * and is handed to new video views as their exposure handler.
     */
    public ValidViewTracker validViewTracker = null;

    /**
     * attachOverlay and the registration path dismiss any existing overlay before creating
     * another, and dispose dismisses it as well.
     */
    public FeedOverlay overlayDialog = null;

    /**
     * Throttles tryShowOverlay, which returns false without acting when tryAcquire refuses;
     * dispose zeroes its lastTime.
     */
    public final ClickThrottle exposureGuard = new ClickThrottle();

    /**
     * Holds the creativeViews list passed to registration, not the clickViews argument.
     */
    public List<View> clickViews;

    public TapFeedAd.AdInteractionListener interactionListener;
    public TapFeedAd.VideoAdListener videoAdListener = null;
    public VideoOption videoOption = new VideoOption.Builder().build();
    public boolean videoOptionSet = false;
    /**
     * One video view per container. The constructor receives a WeakHashMap, so an entry disappears
     * once its container is no longer strongly referenced anywhere else.
     */
    public final Map<ViewGroup, FeedAdVideoView> videoViews;
    /**
     * Shared mutable volume setting handed to each new video view. openVideoVolume and
     * closeVideoVolume switch its value between 1 and 0 and store it.
     */
    public final VolumeState volumeState;
    /**
     * Entry points for clicks and impressions that are reported passively rather than through
     * registered views. Both methods do nothing unless the tapfeedad_passive_native_support_switch
     * config value is non-zero; it defaults to 0.
     */
    public final TapFeedAd.AdClickPassiveListener adClickPassiveListener = new TapFeedAd.AdClickPassiveListener() {
        @Override
        public void adCreativePassiveClick() {
            if ((Integer) ConfigCenter.getValue("tapfeedad_passive_native_support_switch", Integer.class, 0) != 0) {
                // The passive click is dropped without any report unless the stored context yields
                // an Activity and the ad has button interaction info.
                Activity ctx = ActivityUtils.findActivity(contextRef.get());
                if (ctx != null && adInfo != null && adInfo.btnInteractionInfo != null) {
                    // 使用TapADTrackerObject上报点击监测
                    if (adInfo.tapADTrackerObject != null) {
                        adInfo.tapADTrackerObject.trackClick(0);
                    } else {
                        // 向后兼容：如果TapADTrackerObject不存在，使用原来的方式
                        MonitorSender.send(
                                MonitorUrlFilter.filter(0, adInfo.clickMonitorUrls),
                                (HashMap) null,
                                adInfo.getClickMonitorHeaderListWrapper());
                    }

                    // 查找与当前广告绑定的被动点击配置
                    PassiveAdConfig passiveConfig = null;
                    // The registry maps weak references to ads onto weak references to configs, so
                    // the match is by identity with this instance. A cleared ad reference returns
                    // null and never matches, and when nothing matches, passiveConfig stays null
                    // for apply.
                    for (Map.Entry entry : PassiveAdConfig.registry.entrySet()) {
                        if (((WeakReference) entry.getKey()).get() == TapFeedAdImpl.this) {
                            passiveConfig = (PassiveAdConfig) ((WeakReference) entry.getValue()).get();
                            break;
                        }
                    }

                    // Every decision below uses the adjusted newAdInfo, while the null check above
                    // looked at the original adInfo's button info.
                    AdInfo newAdInfo = PassiveAdConfig.apply(adInfo, passiveConfig);

                    if (newAdInfo.btnInteractionInfo.interactionType == 1) {
                        // Same decision order as handleCreativeClick: installed app first, then
                        // the dialog, then a download action chosen by state. This path sends no
                        // track-back event and calls no interaction listener.
                        int btnState = downloadManager.getState();

                        // State 2 skips the installed check. For example, state 2 with the app
                        // installed and dialog type 0 does not launch the app; it dispatches
                        // PauseAction.
                        if (btnState != 2 && newAdInfo.materialInfo != null
                                && AppInstallHelper.isInstalled(ctx, newAdInfo.appInfo.packageName)) {
                            // 游戏已安装，拉起游戏
                            AppInstallHelper.launch(ctx, newAdInfo.appInfo.packageName);

                            if (downloadListener != null) {
                                downloadListener.onInstalled();
                            }
                            return;
                        }

                        // 按钮需要开启下载对话框时，弹出下载对话框
                        if (newAdInfo.btnInteractionInfo.downloadDialogType == 1) {
                            if (downloadDialogHandler != null) {
                                ((DownloadDialogFragmentHandler) downloadDialogHandler).showDownloadDialog(TapFeedAdImpl.this, false);
                            }
                            return;
                        }

                        if (btnState == 1 || btnState == 5) {
                            if (newAdInfo.materialInfo != null) {
                                downloadManager.dispatch(new DownloadManager.StartAction(newAdInfo));
                            }
                        } else if (btnState == 2) {
                            downloadManager.dispatch(new DownloadManager.PauseAction());
                        } else {

                            // Any other state resumes the download when the APK file is missing.
                            // When the file already exists, it reports completion and dispatches
                            // the install.
                            File apkFile = ApkFileHelper.getApkFile(ctx, newAdInfo);
                            if (!apkFile.exists()) {
                                downloadManager.dispatch(new DownloadManager.ResumeAction(newAdInfo));
                            } else {
                                if (downloadListener != null) {
                                    downloadListener.onDownloadComplete();
                                }
                                downloadManager.dispatch(new DownloadManager.InstallAction(newAdInfo));
                            }

                        }
                    } else {
                        // 打开应用内浏览器
                        OpenPageHelper.open(ctx, false, newAdInfo, downloadManager);
                    }
                }
            }
        }

        @Override
        public void adPassiveShow() {
            // Same config gate as the click path. The origin2 tracker is used only when the
            // tracker object, its exposure tracker and origin2Enabled are all present; otherwise
            // the raw view monitor URLs are sent.
            if ((Integer) ConfigCenter.getValue("tapfeedad_passive_native_support_switch", Integer.class, 0) != 0) {
                // 使用TapADTrackerObject上报曝光监测
                if (adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null
                        && adInfo.tapADTrackerObject.exposureTracker.origin2Enabled) {
                    // 使用Origin2曝光系统
                    adInfo.tapADTrackerObject.exposureTracker.trackPassiveExposure();
                } else {
                    // 向后兼容：如果TapADTrackerObject不存在，使用原来的方式
                    MonitorSender.send(adInfo.viewMonitorUrls, (HashMap) null, adInfo.getViewMonitorHeaderListWrapper());
                }
            }
        }
    };

    public FeedOverlayManager<TapFeedAd> exposureManager;
    public final OverlayFactory overlayFactory;

    /**
     * The exposure manager, video view map, volume state, dialog handler, notification sender and
     * overlay factory all come from the caller. Only the DownloadManager is created here, bound to
     * this ad through FeedDownloadCallback.
     */
    public TapFeedAdImpl(AdInfo adInfo, WeakReference<Context> contextRef, FeedOverlayManager<TapFeedAd> exposureManager,
            WeakHashMap<ViewGroup, FeedAdVideoView> videoViews, VolumeState volumeState,
            DownloadDialogFragmentHandler downloadDialogHandler,
            NotificationSender notificationSender,
            OverlayFactory overlayFactory) {

        // Preload is on only when this switch equals exactly 1, whereas the passive switch counts
        // any non-zero value. The value is captured once, so later config changes do not affect
        // this ad.
        this.preloadSupported = (Integer) ConfigCenter.getValue("tapfeedad_preload_support_switch", Integer.class, 0) == 1;

        this.adInfo = adInfo;
        this.contextRef = contextRef;
        this.volumeState = volumeState;
        this.exposureManager = exposureManager;
        this.videoViews = videoViews;
        this.downloadDialogHandler = downloadDialogHandler;
        this.notificationSender = notificationSender;
        this.overlayFactory = overlayFactory;

        // Uses whatever the weak reference holds at construction time; registration later points
        // the manager at a newer context.
        this.downloadManager = new DownloadManager(contextRef.get(),
                new FeedDownloadCallback(this));

        // Called only for its effect; the returned value is not kept.
        adInfo.getDefaultOpenWebMode();
    }

    /**
     * Prefers the Activity behind the clicked view's context and falls back to the stored context.
     * With no Activity, or no appInfo, the click does nothing. The permission and
     * function-description openers below follow the same steps with a different URL.
     */
    private void openPrivacyPage(View view) {
        Context context = view.getContext();
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) {
            activity = ActivityUtils.findActivity(contextRef.get());
        }
        if (activity != null) {
            if (adInfo != null && adInfo.appInfo != null) {
                OpenPageHelper.openUrl(activity, adInfo.appInfo.privacyUrl, adInfo);
            }
        }
    }

    private void openPermissionPage(View view) {
        Context context = view.getContext();
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) {
            activity = ActivityUtils.findActivity(contextRef.get());
        }
        if (activity != null) {
            if (this.adInfo != null && this.adInfo.appInfo != null) {
                OpenPageHelper.openUrl(activity, adInfo.appInfo.permissionUrl, adInfo);
            }
        }
    }

    private void openFunctionDescPage(View view) {
        Context context = view.getContext();
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) {
            activity = ActivityUtils.findActivity(contextRef.get());
        }
        if (activity != null) {
            if (this.adInfo != null && this.adInfo.appInfo != null) {
                OpenPageHelper.openUrl(activity, adInfo.appInfo.functionDescUrl, adInfo);
            }
        }
    }

    private void openPermissionPageForClick(View view) {
        Context context = view.getContext();
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) {
            activity = ActivityUtils.findActivity(contextRef.get());
        }
        if (activity != null) {
            if (this.adInfo != null && this.adInfo.appInfo != null) {
                OpenPageHelper.openUrl(activity, adInfo.appInfo.permissionUrl, adInfo);
            }
        }
    }

    /**
     * Casts to DownloadDialogFragmentHandler. The constructor only accepts that subtype and the
     * field is final, so the cast holds for every instance built through it.
     */
    @Override
    public void closeDownloadFloatingDialog() {
        ((DownloadDialogFragmentHandler) downloadDialogHandler).dismissDownloadDialog();
    }

    @Override
    public void closeVideoVolume() {
        // Acts only on the current container's video view, and only after the host has taken
        // playback control with setVideoPlaySelfController(true); otherwise the call is ignored.
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView == null || !videoView.getInUserController()) {
            return;
        }

        VolumeState volumeState = videoView.volumeState;
        // Nothing happens unless the value is currently 1, so listeners are not notified of a mute
        // that is already in effect.
        if (volumeState.value == 1) {

            volumeState.value = 0;

            // Stores the new value as the string "0" in SettingsStore under settings_volume_state.
            SettingsStore.getInstance().put("settings_volume_state",
                    String.valueOf(volumeState.value),
                    2);

            videoView.volumeMode = videoView.volumeState.value;
            TapFeedAd.VideoAdListener listener = videoView.videoAdListener;
            if (listener != null) {
                // The listener receives the video view's bound feedAd, and the call is skipped
                // when no ad is bound.
                TapFeedAdImpl feedAd = videoView.feedAd;
                if (feedAd != null) {
                    listener.onVideoVolumeClose(feedAd);
                }
            }

            // The player is updated only while it is playing, and any exception from this block is
            // swallowed.
            try {
                VideoPlayer videoPlayer = videoView.videoPlayer;
                if (videoPlayer != null && videoPlayer.engine.isPlaying()) {
                    videoView.applyVolume();
                    videoView.updateVolumeIcon();
                }
            } catch (Exception e) {
                // Silently handle volume control exceptions
            }
        }
    }

    /**
     * Equality is based on the ad's trackId, so two instances wrapping the same ad compare equal
     * and collapse into one in hash-based collections; hashCode below uses the same field.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TapFeedAdImpl)) {
            return false;
        }
        TapFeedAdImpl other = (TapFeedAdImpl) o;
        return other.adInfo.trackId.equals(adInfo.trackId);
    }

    @Override
    public AdClickPassiveListener getAdClickPassiveListener() {
        return adClickPassiveListener;
    }

    /**
     * Returns the display size string, or "" when appInfo is missing or its size is empty.
     */
    @Override
    public String getApkSize() {
        if (adInfo.appInfo != null && StringUtils2.isNotEmpty(adInfo.appInfo.apkSize)) {
            return adInfo.appInfo.apkSize;
        }

        return "";
    }

    /**
     * Returns 0 when adInfo or appInfo is absent, which callers cannot tell apart from a real size
     * of 0.
     */
    @Override
    public long getApkSizeBytes() {
        if (adInfo != null && adInfo.appInfo != null) {
            return adInfo.appInfo.apkSizeBytes;
        }

        return 0L;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // Each getter reads adInfo when it is called, so the returned object reflects later
        // changes to adInfo rather than a snapshot.
        return new ComplianceInfo() {
            @Override
            public String getAdLogIconUrl() {
                // A missing logo, or a logo without an image, gives an empty string.
                if (adInfo.logoInfo == null) {
                    return "";
                }
                if (adInfo.logoInfo.logoImage == null) {
                    return "";
                }
                return adInfo.logoInfo.logoImage.imageUrl;
            }

            @Override
            public String getAppName() {
                // The app name comes from the material title, the same value that getTitle
                // returns.
                if (adInfo.materialInfo != null) {
                    return adInfo.materialInfo.title;
                }
                return "";
            }

            @Override
            public String getAppVersion() {
                return adInfo.appInfo.version;
            }

            @Override
            public String getDeveloperName() {
                return adInfo.appInfo.developerName;
            }

            @Override
            public String getFunctionDescUrl() {
                return adInfo.appInfo.functionDescUrl;
            }

            @Override
            public String getPermissionUrl() {
                return adInfo.appInfo.permissionUrl;
            }

            @Override
            public String getPrivacyUrl() {
                return adInfo.appInfo.privacyUrl;
            }
        };
    }

    @Override
    public String getDescription() {
        if (adInfo.materialInfo != null) {
            return adInfo.materialInfo.description;
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        return adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : "";
    }

    /**
     * Returns the material's own list rather than a copy, so callers that modify it change the ad
     * data. Without materialInfo, the instance list is returned.
     */
    @Override
    public List<ImageInfo> getImageInfoList() {
        if (adInfo.materialInfo != null) {
            return adInfo.materialInfo.imageInfos;
        }

        return this.imageInfos;

    }

    /**
     * Mode 2 is the case that gets a video overlay, both in getAdView and in the fallback branch
     * of registration.
     */
    @Override
    public int getImageMode() {
        return adInfo.materialInfo.imageMode;
    }

    /**
     * Returns 0 when button info is missing. handleCreativeClick treats 1 as the download path and
     * any other value as opening a page.
     */
    @Override
    public int getInteractionType() {
        if (adInfo != null && adInfo.btnInteractionInfo != null) {
            return adInfo.btnInteractionInfo.interactionType;
        }

        return 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public float getScore() {
        return adInfo.appInfo.score;
    }

    @Override
    public String getTitle() {
        if (adInfo.materialInfo != null) {
            return adInfo.materialInfo.title;
        }

        return "";
    }

    /**
     * Returns null when the context is gone. Before registration it returns a plain empty View,
     * because containerView is the key for the cached video view.
     */
    @Override
    public View getAdView() {
        if (contextRef.get() == null) {
            return null;
        }

        if (containerView == null) {
            return new View(contextRef.get());
        }

        FeedAdVideoView videoView = videoViews.get(containerView);

        // The first call for a container builds the video view with the current listener, shared
        // volume state, video option and valid-view tracker, then caches it. Later calls reuse
        // that view, so values set afterwards must be pushed by setVideoOption or
        // setVideoAdListener, which both do so.
        if (videoView == null) {
            Activity activity = ActivityUtils.findActivity(contextRef.get());

            videoView = new FeedAdVideoView(activity, null);

            videoView.setVideoAdListener(videoAdListener);

            videoView.volumeState = volumeState;

            videoView.setVideoOption(videoOption);

            videoViews.put(containerView, videoView);

            videoView.setExposureHandler(validViewTracker);

            // 为CreativeImage模式的视频广告添加浮层
            if (getImageMode() == 2) {
                attachOverlay(activity, videoView);
            }
        }

        // Binding happens on every call, so a cached view is rebound to this ad each time it is
        // requested.
        videoView.bind(this);

        return videoView;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null trackId and gives a fixed hash instead of throwing.
        return Objects.hash(adInfo.trackId);
    }

    /**
     * Compares in milliseconds, with the 1000L factor keeping the product in long arithmetic. For
     * example, expireTime 100 becomes 100000, so the ad is valid only while the current time is
     * below 100000 ms; an expireTime of 0 is already expired.
     */
    @Override
    public boolean isValid() {
        // expireTime 以秒为单位
        return adInfo.expireTime * 1000L > TimeProvider.currentTimeMillis();
    }

    /**
     * Mirror of closeVideoVolume, with the same preconditions: it sets the value to 1, stores "1"
     * under the same key and notifies onVideoVolumeOpen. Any value other than 1, not only 0,
     * counts as muted and is switched on.
     */
    @Override
    public void openVideoVolume() {
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView == null || !videoView.getInUserController()) {
            return;
        }

        VolumeState volumeState = videoView.volumeState;
        if (volumeState.value != 1) {

            volumeState.value = 1;

            SettingsStore.getInstance().put("settings_volume_state",
                    String.valueOf(volumeState.value),
                    2);

            videoView.volumeMode = videoView.volumeState.value;

            TapFeedAd.VideoAdListener listener = videoView.videoAdListener;
            if (listener != null) {
                TapFeedAdImpl feedAd = videoView.feedAd;
                if (feedAd != null) {
                    listener.onVideoVolumeOpen(feedAd);
                }
            }

            try {
                VideoPlayer videoPlayer = videoView.videoPlayer;
                if (videoPlayer != null && videoPlayer.engine.isPlaying()) {
                    videoView.applyVolume();
                    videoView.updateVolumeIcon();
                }
            } catch (Exception e) {
                // Silently handle volume control exceptions
            }
        }
    }

    /**
     * An explicit Activity takes precedence over the container's context; when both are null, the
     * previous context is kept.
     */
    @Override
    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
            List<View> creativeViews, List<View> functionDescViews, List<View> privacyViews,
            List<View> permissionViews, AdInteractionListener adInteractionListener) {
        if (activity != null) {
            contextRef = new WeakReference<>(activity);
        } else if (container != null) {
            contextRef = new WeakReference<>(container.getContext());
        }

        // Keeps the existing DownloadManager pointed at the newest context.
        if (downloadManager != null && contextRef.get() != null) {
            downloadManager.contextRef = new WeakReference<>(contextRef.get());
        }

        // The replacement manager forwards its progress, start, completion and error events to
        // downloadListener. It reads the field on each event, so a listener set later still
        // receives them.
        if (preloadSupported && downloadListenerRegistered.compareAndSet(false, true)) {
            downloadManager = new DownloadManager(contextRef.get(), new DownloadManager.Callback() {
                @Override
                public void onProgress(int progress) {
                    if (downloadListener != null) {
                        downloadListener.onUpdateDownloadProgress(progress);
                    }
                }


                @Override
                public void onComplete() {
                    // The install is dispatched before the listener is told that the download is
                    // complete.
                    downloadManager.dispatch(new DownloadManager.InstallAction(adInfo));
                    if (downloadListener != null) {
                        downloadListener.onDownloadComplete();
                    }
                }

                @Override
                public void onStart() {
                    if (downloadListener != null) {
                        downloadListener.onDownloadStart();
                        // The installed check runs on the background executor. Only a true result
                        // triggers onInstalled, errors are ignored, and nothing runs if no
                        // listener was set when the download started.
                        TaskExecutor.Task<Boolean> task = new TaskExecutor.Task<>(() -> adInfo.materialInfo != null
                                && AppInstallHelper.isInstalled(contextRef.get(), adInfo.appInfo.packageName));

                        TaskExecutor.Callback<Boolean> callback = new TaskExecutor.Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result) {
                                    if (downloadListener != null) {
                                        downloadListener.onInstalled();
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                            }
                        };

                        task.execute(TaskExecutor.BACKGROUND, callback);
                    }
                }

                @Override
                public void onError() {
                    if (downloadListener != null) {
                        downloadListener.onDownloadError();
                    }
                }
            }, null, AdType.NativeFeedAd);

            // The exposure manager is replaced with one built for this Activity, so the delegate
            // below enrolls the container there.
            this.exposureManager = this.overlayFactory.createManager(activity);
        }

        // Delegates the view wiring, which then runs with the contextRef and managers set above.
        registerViewForInteraction(container, clickViews, creativeViews, functionDescViews, privacyViews,
                permissionViews, adInteractionListener);
    }

    /**
     * A null listener keeps the previously stored interactionListener. The click lambdas below
     * capture the argument itself, though, so they receive null.
     */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            List<View> functionDescViews, List<View> privacyViews, List<View> permissionViews,
            AdInteractionListener adInteractionListener) {
        // 设置广告展示回调
        if (adInteractionListener != null) {
            interactionListener = adInteractionListener;
        }

        this.clickViews = creativeViews;
        if (clickViews != null) {
            // Click views go through handleViewClick, which uses viewInteractionInfo; creative
            // views below use btnInteractionInfo. A view in both lists keeps the creative
            // listener, because that one is set later.
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    handleViewClick(adInteractionListener, view, v);
                });
            }
        }
        // Everything from here to the end of the method runs only when creativeViews is non-null.
        // That includes the page links, exposure enrollment, setting containerView, and the
        // overlay.
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> {
                    // Resolves the Activity from the clicked view and falls back to the stored
                    // context; handleCreativeClick ignores the click if neither yields one.
                    Activity ctx = ActivityUtils.findActivity(v.getContext());
                    if (ctx == null) {
                        ctx = ActivityUtils.findActivity(contextRef.get());
                    }

                    handleCreativeClick(ctx, "creative_view", adInteractionListener, view);
                });
            }

            // 功能解释查询页
            if (functionDescViews != null) {
                for (View view : functionDescViews) {
                    view.setOnClickListener(this::openFunctionDescPage);
                }
            }
            // 权限信息页
            if (permissionViews != null) {
                for (View view : permissionViews) {
                    view.setOnClickListener(this::openPermissionPage);
                }
            }
            // 隐私声明页
            if (privacyViews != null) {
                for (View view : privacyViews) {
                    view.setOnClickListener(this::openPrivacyPage);
                }
            }
            // 权限信息页
            if (permissionViews != null) {
                for (View view : permissionViews) {
                    view.setOnClickListener(this::openPermissionPageForClick);
                }
            }

            if (exposureManager != null) {
                // The duration is 30 unless the tracker enables a custom duration. For example,
                // customDurationEnabled with exposureDuration 5 registers 5, while any missing
                // link in the tracker chain keeps 30.
                int exposureDuration = 30;
                if (adInfo != null && adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null
                        && adInfo.tapADTrackerObject.exposureTracker.customDurationEnabled) {
                    exposureDuration = adInfo.tapADTrackerObject.exposureTracker.exposureDuration;
                }
                FeedOverlayManager.Entry<TapFeedAd> entry = new FeedOverlayManager.Entry<>(this);
                // Removing first replaces any entry already keyed by this container, so
                // re-registering the same container leaves exactly one entry, pointing at this ad.
                exposureManager.entries.remove(container);
                entry.viewRef = new WeakReference<>(container);
                entry.duration = exposureDuration;
                exposureManager.entries.put(container, entry);
                exposureManager.start();
            }
            // Set before the tracker and overlay steps, because the mode-2 fallback looks up
            // videoViews by this key.
            containerView = container;

            // The ValidViewTracker callback sends the standard exposure_valid event when
            // track-back data exists, then calls onAdValidView on the listener captured from this
            // call, not on the stored field.
            if (container != null) {
                // 初始化 ValidViewTracker，有效曝光时回调
                validViewTracker = new ValidViewTracker(container, () -> {
                    // 使用标准化 track-back 系统进行有效曝光监测
                    if (adInfo.trackBackData != null) {
                        try {
                            Map<String, Object> attributes = new HashMap<>();

                            int enterTimeMs = 0;
                            attributes.put("visibility_pixels", enterTimeMs);

                            // 上报有效曝光
                            ObservabilityManager.getInstance().trackExposureValid(
                                    adInfo.trackBackData.traceId,
                                    adInfo.trackId,
                                    100, // exposure_percentage固定100
                                    1000L, // exposure_duration固定1000
                                    attributes);
                        } catch (Exception e) {
                            TapADLogger.e("TapFeedAdImpl: Error tracking standard exposure_valid", e);
                        }
                    }

                    // 有效曝光回调
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdValidView(TapFeedAdImpl.this);
                    }
                });

                // origin2: 将ValidViewTracker绑定到曝光追踪对象，并触发origin曝光
                if (adInfo != null && adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null) {
                    // The exposure tracker is bound to the new ValidViewTracker, and origin
                    // exposure is triggered on the container during registration itself.
                    validViewTracker.bindTracker(adInfo.tapADTrackerObject.exposureTracker);
                    TapADLogger.e("🎯🎯🎯 自渲染Feed广告注册交互，触发origin曝光 - trackId: " + adInfo.trackId);
                    adInfo.tapADTrackerObject.exposureTracker.trackOriginExposure(container);

                    // 上报标准 ad_shown 和 exposure_origin
                    if (adInfo.trackBackData != null) {
                        // ad_shown and exposure_origin are sent only when both the exposure
                        // tracker and the track-back data exist. Failures are logged and do not
                        // stop registration.
                        try {
                            // 上报 ad_shown
                            Map<String, Object> shownAttributes = new HashMap<>();
                            shownAttributes.put("render_type", "feed");
                            ObservabilityManager.getInstance().trackAdShown(
                                    AdType.NativeFeedAd, adInfo, shownAttributes);

                            // 上报 exposure_origin
                            Map<String, Object> exposureAttributes = new HashMap<>();
                            exposureAttributes.put("render_type", "feed");
                            exposureAttributes.put("material_type", "feed_ad");
                            ObservabilityManager.getInstance().trackExposureOrigin(
                                    adInfo.trackBackData.traceId,
                                    adInfo.trackId,
                                    exposureAttributes);
                        } catch (Exception e) {
                            TapADLogger.e("TapFeedAdImpl: Error tracking standard ad_shown/exposure_origin", e);
                        }
                    }
                } else {
                    TapADLogger.e("❌ 自渲染Feed广告无法触发origin曝光 - 缺少必要对象");
                }

                // 为第一个点击View添加浮层
                if (clickViews != null && !clickViews.isEmpty()) {
                    // The overlay goes on the first click view, wrapped in a FrameLayout when that
                    // view is not itself a ViewGroup. Nothing is shown for a finishing Activity,
                    // or when the view has no ViewGroup parent to wrap it in.
                    Activity activity = ActivityUtils.findActivity(contextRef.get());
                    if (!clickViews.isEmpty() && adInfo != null && activity != null && !activity.isFinishing()) {
                        if (overlayDialog != null) {
                            overlayDialog.dismiss();
                            overlayDialog = null;
                        }
                        // Wrapping edits the host's view hierarchy, so any failure is logged and
                        // registration still completes.
                        try {
                            View originalClickView = clickViews.get(0);
                            ViewGroup wrapperView = wrapWithOverlay(activity, originalClickView);
                            if (wrapperView != null) {
                                showOverlay(activity, wrapperView);
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e, new StringBuilder("TapFeedAdImpl: Failed to setup overlay: "));
                        }
                    }
                } else if (getImageMode() == 2) {
                    // 兜底：如果没有点击View，但ImageMode 2，尝试给VideoView加浮层
                    FeedAdVideoView videoView = videoViews.get(containerView);
                    // Only a video view that is already cached gets the overlay here; if getAdView
                    // runs later with mode 2, it attaches one itself.
                    if (videoView != null) {
                        attachOverlay(ActivityUtils.findActivity(contextRef.get()), videoView);
                    }
                }
            }
        }
    }

    @Override
    public void render(FeedOption feedOption) {
        // Resolves the Activity from the stored context; a null result reaches the fail callback
        // in the overload below.
        render(ActivityUtils.findActivity(contextRef.get()), feedOption);
    }

    @Override
    public void render(Activity activity, FeedOption feedOption) {
        TapADLogger.e("=== TapFeedAdImpl.render 被调用 ===");
        TapADLogger.e("renderListener是否为null: " + (expressRenderListener == null));

        if (expressRenderListener == null) {
            TapADLogger.e("❌❌❌ renderListener为null，请先调用setExpressRenderListener");
            return;
        }

        if (activity == null) {
            TapADLogger.e("❌ activity为null");
            // No view exists yet, so the failure is reported with a null view.
            expressRenderListener.onRenderFail(null, this, 101004, "Context 为空");
            return;
        }

        final List<View> clickViews = new ArrayList<>();
        TapFeedAdView feedAdView = null;

        // 调试日志：广告样式
        String expressFeedAdStyle = adInfo.getExpressFeedAdStyle();
        TapADLogger.e("Feed广告开始switch - Style: " + expressFeedAdStyle);
        // The style string selects the layout, and any unrecognised style falls back to the
        // text-image default layout. The three download styles register the interaction button and
        // the progress bar as click views; all the others register the image and video views.
        switch (expressFeedAdStyle) {
            case "feed_text_image_download_1":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_image_download_first, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getBtnInteraction());
                clickViews.add(feedAdView.getProgressBar());

                break;
            case "feed_text_image_download_2":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_image_download_two, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getBtnInteraction());
                clickViews.add(feedAdView.getProgressBar());
                break;
            case "feed_image_text_download":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_image_text_download, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getBtnInteraction());
                clickViews.add(feedAdView.getProgressBar());
                break;
            case "feed_mini_text_image_score":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_mini_text_image_score, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_image_text_default":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_image_text_default, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());

                break;
            case "feed_image_text_score":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_image_text_score, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                break;
            case "feed_text_float_default":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_float_default, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_float_score":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_float_score, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_float_only":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_float_only, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_text_image_default":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_mini_text_image_default, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_image_text_score":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_mini_image_text_score, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_image_text_default":
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_mini_image_text_default, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                // mini场景下不显示音量图标
                feedAdView.setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_image_score":
                TapADLogger.e("创建feed_text_image_score类型View");
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_image_score, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                break;
            default:
                feedAdView = (TapFeedAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.tapad_feed_ad_view_text_image_default, null);
                feedAdView.bind(this, feedOption, expressRenderListener, videoAdListener);
                clickViews.add(feedAdView.getAdImageView());
                clickViews.add(feedAdView.getAdVideoView());
                break;
        }
        // The collected pair of click views is handed over once, after the switch, whichever style
        // was chosen.
        feedAdView.setClickViews(clickViews);

        // origin2: 自渲染Feed广告触发origin曝光
        if (adInfo != null && adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null) {
            TapADLogger.e("🎯🎯🎯 Feed广告渲染成功，触发origin曝光 - trackId: " + adInfo.trackId + ", 样式: " + adInfo.getExpressFeedAdStyle());
            // Origin exposure is triggered on the freshly inflated view before the host receives
            // it.
            adInfo.tapADTrackerObject.exposureTracker.trackOriginExposure(feedAdView);
        } else {
            TapADLogger.e("❌ Feed广告无法触发origin曝光 - 缺少必要对象");
        }

        // The view was inflated without a parent, so this method does not attach it anywhere; it
        // is only passed to onRenderSuccess.
        expressRenderListener.onRenderSuccess(feedAdView);
        TapADLogger.e("=== TapFeedAdImpl.render 执行完成 ===");
    }

    @Override
    public void sendLossNotification(Map<String, Object> extras) {
        // Win and loss notices go through the injected sender with the same ad and extras,
        // differing only in the isWin flag. With no sender, both methods do nothing.
        if (notificationSender != null) {
            notificationSender.send(AdType.NativeFeedAd, false,
                    adInfo, extras);
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> extras) {
        if (notificationSender != null) {
            notificationSender.send(AdType.NativeFeedAd, true,
                    adInfo, extras);
        }
    }

    /**
     * Replays the manager's current state to a newly set listener: state 1 gives onIdle, 5 gives
     * onDownloadError, 2 gives onDownloadStart plus the current progress (for example, 40 gives
     * onUpdateDownloadProgress(40)), 4 gives onDownloadComplete, and other states send nothing. A
     * null argument is ignored, so this method cannot clear the listener.
     */
    @Override
    public void setDownloadListener(TapAppDownloadListener tapAppDownloadListener) {
        if (tapAppDownloadListener != null) {
            downloadListener = tapAppDownloadListener;

            int btnState = downloadManager.getState();

            if (DownloadStateUtils.isState(btnState, 1)) {
                downloadListener.onIdle();
            } else if (DownloadStateUtils.isState(btnState, 5)) {
                downloadListener.onDownloadError();
            } else if (DownloadStateUtils.isState(btnState, 2)) {
                // 下载中，需要获取当前下载进度通知到观察者
                downloadListener.onDownloadStart();
                int currentProgress = downloadManager.getProgress();
                downloadListener.onUpdateDownloadProgress(currentProgress);
            } else if (DownloadStateUtils.isState(btnState, 4)) {
                downloadListener.onDownloadComplete();
            }

        }
    }

    @Override
    public void setExpressRenderListener(TapFeedAd.ExpressRenderListener expressRenderListener) {
        this.expressRenderListener = expressRenderListener;
    }

    @Override
    public void setVideoAdListener(VideoAdListener videoAdListener) {
        // Stored for video views that getAdView creates later, and pushed to the current one if it
        // exists.
        this.videoAdListener = videoAdListener;

        // Set the video listener for the current video view instance

        FeedAdVideoView videoView = videoViews.get(containerView);

        if (videoView == null) {
            return;
        }

        videoView.setVideoAdListener(videoAdListener);
    }

    @Override
    public void setVideoOption(VideoOption videoOption) {
        // A null option keeps the previous one, but the current option is still pushed to an
        // existing video view.
        if (videoOption != null) {
            this.videoOption = videoOption;
            this.videoOptionSet = true;
        }
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView != null) {
            videoView.setVideoOption(this.videoOption);
        }
    }

    @Override
    public void setVideoPlaySelfController(boolean isSelfController) {

        // Unlike the other video controls, this one does not require self-control to be on
        // already; passing true is what enables the start, stop, volume and visibility calls.
        FeedAdVideoView videoView = videoViews.get(containerView);

        if (videoView == null) {
            return;
        }

        videoView.setInUserController(isSelfController);

    }

    @Override
    public void setVolumeVisible(boolean volumeVisible) {
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView == null || !videoView.getInUserController()) {
            return;
        }
        videoView.setVolumeVisible(volumeVisible);
    }

    @Override
    public void startVideoPlay() {
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView == null || !videoView.getInUserController()) {
            return;
        }
        // The forbid flag that stopVideoPlay sets is cleared before play is called.
        videoView.setFobiddenPlay(false);
        videoView.play();
    }


    @Override
    public void stopVideoPlay() {
        FeedAdVideoView videoView = videoViews.get(containerView);
        if (videoView == null || !videoView.getInUserController()) {
            return;
        }
        // Sets the forbid flag, re-applies the volume from the shared state, pauses, and mutes the
        // player explicitly when the mode is 0. Any failure is swallowed.
        videoView.setFobiddenPlay(true);
        try {
            videoView.volumeMode = videoView.volumeState.value;
            videoView.applyVolume();
            videoView.updateVolumeIcon();
            videoView.pause();
            if (videoView.videoPlayer != null && videoView.volumeMode == 0) {
                videoView.videoPlayer.setVolume(0.0F, 0.0F);
            }
            videoView.playing = false;
            videoView.loadingView.setVisibility(View.GONE);
        } catch (Throwable ignore) {
        }

    }

    /**
     * The order is: stop playback and leave the exposure manager; stop the valid-exposure tracker;
     * remove the overlay and reset its shown flag; release the cached video view and its player;
     * release the download manager; then drop the references. Each video and download step is
     * wrapped, so a failure does not stop the rest.
     */
    @Override
    public void dispose() {

        if (exposureManager != null) {
            try {
                FeedAdVideoView videoView = videoViews.get(containerView);
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            } catch (Throwable ignore) {
            }
            exposureManager.entries.remove(containerView);
            exposureManager.stop();
            // removeCallbacksAndMessages(null) drops every pending message on that handler, and
            // entries.clear() empties the whole manager, not just this container's entry.
            exposureManager.handler.removeCallbacksAndMessages(null);
            exposureManager.entries.clear();
        }

        if (validViewTracker != null) {
            validViewTracker.stop();
            validViewTracker.trackedViews.clear();
        }

        if (overlayDialog != null) {
            overlayDialog.dismiss();
            overlayDialog = null;
        }

        if (adInfo != null) {
            // Resetting the flag allows showOverlay to display again after a later registration.
            adInfo.setOverlayShown(false);
        }

        // 重置tryShowOverlay的防抖状态
        exposureGuard.lastTime = 0L;

        try {
            // Removing the view from the map means a later getAdView builds a fresh video view.
            FeedAdVideoView videoView = videoViews.remove(containerView);
            if (videoView != null) {
                try {
                    videoView.volumeMode = videoView.volumeState.value;
                    videoView.applyVolume();
                    videoView.updateVolumeIcon();
                    videoView.pause();
                    if (videoView.videoPlayer != null && videoView.volumeMode == 0) {
                        videoView.videoPlayer.setVolume(0.0F, 0.0F);
                    }
                    videoView.playing = false;
                    videoView.loadingView.setVisibility(View.GONE);
                } catch (Throwable ignore) {
                }

                VideoPlayer videoPlayer = videoView.videoPlayer;

                if (videoPlayer != null) {
                    // After release, the player and its handler are set to null, so later code
                    // that checks videoPlayer finds no player.
                    videoPlayer.release();

                    videoView.videoPlayer = null;
                    videoView.playerHandler = null;
                }

                // The view is detached from whatever parent currently holds it.
                ViewParent parent = videoView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(videoView);
                }

            }

        } catch (Throwable ignore) {
        }

        try {
            if (downloadManager != null) {
                // The manager is released, but the field still points at it.
                downloadManager.dispatch(new ReleaseAction());
            }
        } catch (Throwable ignored) {
        }

        interactionListener = null;
        downloadListener = null;
        videoAdListener = null;
        validViewTracker = null;
        exposureManager = null;
        containerView = null;
        contextRef = new WeakReference<>(null);
    }

    /**
     * 为视频View添加浮层：已挂载到窗口时延后显示，否则等待挂载
     *
     * @param activity  Activity
     * @param videoView FeedAdVideoView
     */
    public void attachOverlay(Activity activity, FeedAdVideoView videoView) {
        // Does nothing for a missing or finishing Activity; any earlier overlay is dismissed
        // before a new one is scheduled.
        if (adInfo != null && activity != null && !activity.isFinishing()) {
            // 关闭未关闭的浮层
            if (overlayDialog != null) {
                overlayDialog.dismiss();
                overlayDialog = null;
            }

            // An attached view gets the overlay on a later message-loop pass via post, and a
            // detached view gets an attach-state listener instead. The posted task re-checks
            // overlayDialog and the Activity, because either may have changed before it runs.
            if (videoView.isAttachedToWindow()) {
                videoView.post(() -> {
                    if (overlayDialog == null) {
                        Activity ctx = ActivityUtils.findActivity(contextRef.get());
                        if (ctx != null && !ctx.isFinishing()) {
                            showOverlay(ctx, videoView);
                        }
                    }
                });
            } else {
                videoView.addOnAttachStateChangeListener(new VideoViewAttachListener(this, videoView));
            }
        }
    }

    /**
     * 显示浮层
     *
     * @param activity Activity
     * @param view     浮层所依附的容器
     */
    public void showOverlay(Activity activity, ViewGroup view) {
        // The shown flag lives on adInfo, so at most one overlay is displayed per ad until dispose
        // clears the flag.
        if (adInfo != null && adInfo.isOverlayShown()) {
            return;
        }

        adInfo.setOverlayShown(true);

        // 设置 clipChildren = false，允许子View绘制在父容器边界之外
        view.setClipChildren(false);
        view.setClipToPadding(false);

        FeedOverlay.Builder builder = new FeedOverlay.Builder(activity);
        builder.scene = "feed";

        FeedOverlay.Builder configuredBuilder = builder.setAdInfo(adInfo);

        // 浮层绘制在这个View上方
        configuredBuilder.container = view;
        // Overlay events go to OverlayEventListener, and taps on the overlay go to tryShowOverlay.
        configuredBuilder.listener = new OverlayEventListener(this);

        // 浮层点击创意回调
        configuredBuilder.clickHandler = this::tryShowOverlay;
        overlayDialog = configuredBuilder.build().show();
    }

    /**
     * Helper to wrap a view with a FrameLayout if it's not already a ViewGroup
     * and return the container.
     */
    public static ViewGroup wrapWithOverlay(Activity activity, View view) {
        // A ViewGroup is used as the container directly, with no wrapping.
        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if ("tapad_overlay_wrapper".equals(parent.getTag(overlayTagKey))) {
                return parent;
            }
            // For example, a TextView at index 2 of a LinearLayout is replaced at index 2 by a
            // tagged FrameLayout that takes the TextView's layout params, and the TextView fills
            // the new wrapper. A view with no ViewGroup parent returns null.
            int index = parent.indexOfChild(view);
            android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
            FrameLayout wrapper = new FrameLayout(activity);
            wrapper.setTag(overlayTagKey, "tapad_overlay_wrapper");
            wrapper.setLayoutParams(params);
            parent.removeView(view);
            wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(wrapper, index);
            return wrapper;
        }
        return null;
    }

    /**
     * 浮层点击创意回调处理
     */
    public boolean tryShowOverlay() {
        // Throttled taps return false immediately. Otherwise the click goes through
        // handleCreativeClick with area "overlay" and no creative view, so onAdCreativeClick is
        // not called, and the result of OverlayClickHandler.handleClick is returned even when no
        // Activity was found.
        if (!exposureGuard.tryAcquire()) {
            return false;
        }

        Context context = null;
        Activity activity = null;
        if (contextRef != null && contextRef.get() != null) {
            context = contextRef.get();
            activity = ActivityUtils.findActivity(context);
        }
        handleCreativeClick(activity, "overlay", interactionListener, null);

        return OverlayClickHandler.handleClick(context, downloadManager, adInfo);
    }

    /**
     * 自定义View点击事件处理
     */
    private void handleViewClick(TapFeedAd.AdInteractionListener interactionListener, View clickView, View view) {
        // 防御性检查：确保adInfo和相关字段不为null
        if (adInfo == null || adInfo.viewInteractionInfo == null) {
            return;
        }

        Context context = view.getContext();
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) {
            activity = ActivityUtils.findActivity(contextRef.get());
        }

        if (activity != null) {
            // 使用TapADTrackerObject上报点击监测
            if (adInfo.tapADTrackerObject != null) {
                // Click views report click type 3 here, where creative clicks report 0.
                adInfo.tapADTrackerObject.trackClick(3);
            } else {
                // 向后兼容：如果TapADTrackerObject不存在，使用原来的方式
                MonitorSender.send(
                        adInfo.clickMonitorUrls,
                        adInfo.viewInteractionInfo,
                        adInfo.getClickMonitorHeaderListWrapper());
            }

            // 使用标准化 track-back 系统进行点击上报
            if (adInfo.trackBackData != null) {
                try {
                    Map<String, Object> attributes = new HashMap<>();
                    attributes.put("click_area", "custom_view"); // 自定义View点击
                    attributes.put("click_type", "interaction"); // 交互行为
                    attributes.put("feed_type", "native"); // Feed广告类型
                    attributes.putAll(TrackAttributes.of(adInfo));

                    // 上报标准化用户点击事件
                    ObservabilityManager.getInstance().trackUserClick(
                            adInfo.trackBackData.traceId,
                            adInfo.trackId,
                            AdType.NativeFeedAd,
                            attributes);
                } catch (Exception e) {
                    TapADLogger.e("TapFeedAdImpl: Error tracking standard user_click", e);
                }
            }

            // The dialog opens only when both the interaction type and the dialog type are 1.
            // Every other combination opens the page and notifies onAdClicked, which the dialog
            // path skips.
            if (1 == adInfo.viewInteractionInfo.interactionType && 1 == adInfo.viewInteractionInfo.downloadDialogType) {
                ((DownloadDialogFragmentHandler) downloadDialogHandler).showDownloadDialog(TapFeedAdImpl.this, true);
            } else {
                // 打开应用内浏览器
                OpenPageHelper.open(activity, true, adInfo, downloadManager);
                if (interactionListener != null) {
                    interactionListener.onAdClicked(clickView, this);
                }
            }

        }
    }

    /**
     * 创意点击处理
     *
     * @param flag 点击区域，如 creative_view 或 overlay
     */
    public void handleCreativeClick(Activity activity, String flag, TapFeedAd.AdInteractionListener interactionListener, View creativeView) {
        // Requires an Activity and button info, so overlay taps with no resolvable Activity stop
        // here.
        if (activity == null || adInfo == null || adInfo.btnInteractionInfo == null) {
            return;
        }

        // 上报点击监测
        if (adInfo.tapADTrackerObject != null) {
            adInfo.tapADTrackerObject.trackClick(0);
        } else {
            // 向后兼容：如果TapADTrackerObject不存在，使用原来的方式
            MonitorSender.send(
                    MonitorUrlFilter.filter(0, adInfo.clickMonitorUrls),
                    (HashMap) null,
                    adInfo.getClickMonitorHeaderListWrapper());
        }

        // 使用标准化 track-back 系统进行点击上报
        if (adInfo.trackBackData != null) {
            try {
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("click_area", flag); // 触发点击的区域
                attributes.put("click_type", "interaction"); // 交互行为
                attributes.put("feed_type", "native"); // Feed广告类型
                attributes.putAll(TrackAttributes.of(adInfo));

                // 自渲染Feed广告添加下载状态字段
                if (downloadManager != null) {
                    // The state is read before this click's download action is dispatched below,
                    // so the event records the state at the moment of the click.
                    int downloadState = downloadManager.getState();
                    String stateString = DownloadStateNames.toName(downloadState);
                    attributes.put("download_state", stateString);
                }

                // 上报标准化用户点击事件
                ObservabilityManager.getInstance().trackUserClick(
                        adInfo.trackBackData.traceId,
                        adInfo.trackId,
                        AdType.NativeFeedAd,
                        attributes);
            } catch (Exception e) {
                TapADLogger.e("TapFeedAdImpl: Error tracking standard user_click", e);
            }
        }

        // For download-type buttons: launch the app if it is installed; else show the dialog when
        // the dialog type is 1; else act on the state, where 1 or 5 starts, 2 pauses, and anything
        // else resumes or installs depending on whether the APK file exists. For example, state 4
        // with the file present reports onDownloadComplete and dispatches InstallAction.
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            int btnState = downloadManager.getState();

            // 判断广告是否已经安装过
            if (btnState != 2 &&
                    adInfo.materialInfo != null && AppInstallHelper.isInstalled(activity, adInfo.appInfo.packageName)) {

                // 拉起游戏
                AppInstallHelper.launch(activity, adInfo.appInfo.packageName);

                if (downloadListener != null) {
                    downloadListener.onInstalled();
                }
            } else {

                // 按钮需要开启下载对话框时，弹出下载对话框
                if (adInfo.btnInteractionInfo.downloadDialogType == 1) {

                    if (downloadDialogHandler != null) {
                        ((DownloadDialogFragmentHandler) downloadDialogHandler).showDownloadDialog(TapFeedAdImpl.this, false);
                    }
                } else if (btnState == 1 || btnState == 5) {
                    if (adInfo.materialInfo != null) {
                        downloadManager.dispatch(new DownloadManager.StartAction(adInfo));
                    }
                } else if (btnState == 2) {
                    downloadManager.dispatch(new DownloadManager.PauseAction());
                } else {

                    File apkFile = ApkFileHelper.getApkFile(activity, adInfo);
                    if (!apkFile.exists()) {
                        downloadManager.dispatch(new DownloadManager.ResumeAction(adInfo));
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onDownloadComplete();
                        }
                        downloadManager.dispatch(new DownloadManager.InstallAction(adInfo));
                    }

                }

            }

        } else { // 打开应用内浏览器
            OpenPageHelper.open(activity, false, adInfo, downloadManager);
        }

        // Only registered creative views pass a view here, so overlay taps never trigger
        // onAdCreativeClick.
        if (interactionListener != null && creativeView != null) {
            interactionListener.onAdCreativeClick(creativeView, TapFeedAdImpl.this);
        }
    }

    /**
     * Supplies the exposure manager used after the preload swap in the registration overload that
     * takes an Activity.
     */
    public interface OverlayFactory {
        FeedOverlayManager<TapFeedAd> createManager(Activity activity);
    }

    /**
     * isWin is true when called from sendWinNotification and false when called from
     * sendLossNotification.
     */
    public interface NotificationSender {
        void send(AdType source, boolean isWin, AdInfo adInfo, Map<String, Object> extra);
    }

    /**
     * Declares no methods; callers cast it to DownloadDialogFragmentHandler to show or dismiss the
     * dialog.
     */
    public interface DownloadDialogHandler {
    }

}
