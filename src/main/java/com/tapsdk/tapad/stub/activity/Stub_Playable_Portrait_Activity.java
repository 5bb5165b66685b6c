/*
 * Runs a portrait playable rewarded ad: an HTML page is shown in an MRAID web view, with a loading
 * page, skip and volume controls, a download drawer and a completion view. onCreate reads the ad,
 * the request and a cache id from the intent extras and looks up the event listener in
 * RewardAdRegistry. It then calls setupPlayableView, which builds the views, loads the page and
 * creates the DownloadManager and the RewardController. Game lifecycle callbacks from the web view
 * run on the UI thread. They report the show event and the exposure, remove the loading page and
 * resume the reward controller. Volatile flags keep each report to one send. Exits go through the
 * skip button or the permission dialog, since the back key is consumed. onDestroy sends a fallback
 * result, unregisters the listener and tears down the web view and both controllers.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.ActivityUiHelper;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.AppInstallHelper;
import com.tapsdk.tapad.AppLaunchHelper;
import com.tapsdk.tapad.CloseCallback;
import com.tapsdk.tapad.CountdownTimer;
import com.tapsdk.tapad.DestroyEvent;
import com.tapsdk.tapad.DownloadManager;
import com.tapsdk.tapad.DownloadStateChecker;
import com.tapsdk.tapad.GameLifeCycleListener;
import com.tapsdk.tapad.H5MraidEventTracker;
import com.tapsdk.tapad.MonitorSender;
import com.tapsdk.tapad.PermissionDialog;
import com.tapsdk.tapad.PlayControlCallback;
import com.tapsdk.tapad.PlayEvent;
import com.tapsdk.tapad.PlayableEvent;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.ResumeListener;
import com.tapsdk.tapad.RewardAdRegistry;
import com.tapsdk.tapad.RewardCallback;
import com.tapsdk.tapad.RewardController;
import com.tapsdk.tapad.RewardStateMapper;
import com.tapsdk.tapad.ShowEvent;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.ValidViewTracker;
import com.tapsdk.tapad.VisibilityEvent;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.compliance.ComplianceView;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;
import com.tapsdk.tapad.internal.ui.views.playable.PlayableCompleteView;
import com.tapsdk.tapad.internal.ui.views.playable.PlayableDrawerInteractionView;
import com.tapsdk.tapad.internal.ui.views.playable.PlayableLoadingPageView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.RenderStyles;

import java.util.Map;

public class Stub_Playable_Portrait_Activity extends Activity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * 广告信息
     */
    public AdInfo adInfo = null;

    /**
     * Integer.MIN_VALUE means no id is known. onCreate finishes when the extra is absent, and
     * onDestroy removes the registry entry only while the id is set.
     */
    public int cacheId = Integer.MIN_VALUE;

    /**
     * Its integer state drives the UI here. Game ready or start moves state 1 to 2. State 3 shows
     * the close label and is the only state in which the completion banner is paused, resumed or
     * released.
     */
    public RewardController rewardController;

    public AdRequest adRequest;

    public DownloadManager downloadManager;

    /**
     * Set when the permission dialog opens and cleared by its dismiss listener. While it is true,
     * onResume does not offer the resume dialog.
     */
    public boolean permissionDialogShown = false;
    
    /**
     * Handed to the drawer interaction view in handleGameLoaded, so that view can trigger the same
     * fixed visibility report the view tracker uses.
     */
    public final CloseCallback closeCallback = Stub_Playable_Portrait_Activity.this::reportVisibility;

    /**
     * 声音状态
     */
    public int volumeState = 0;

    public RelativeLayout rootLayout;

    public PlayableCompleteView completeView;

    public PlayableDrawerInteractionView drawerInteractionView;

    public TextView rewardCountDownText;

    public FrameLayout rewardCountDownFrame;

    public View skipDividerView;
    public View skipPlaceHolderView;
    public View volumePlaceHolderView;

    public TextView skipTextView;

    public ImageView volumeImageView;

    public ComplianceView complianceView;

    public MRAIDWebView webView;

    /**
     * Every use is null-guarded. It stays null if onCreate finished early, so all reports then
     * become no-ops.
     */
    public volatile RewardAdRegistry.RewardAdListener adEventListener;

    /**
     * pageLoaded guards onAdShow, startReported guards onAdComplete, and showReported guards
     * onShowEvent. Each callback flips its flag before calling, so it fires at most once.
     */
    public volatile boolean pageLoaded = false;
    public volatile boolean startReported = false;
    public volatile boolean showReported = false;
    /**
     * Set once the single result event is sent. The skip, abort and onDestroy fallback paths all
     * compete for that one send.
     */
    public boolean resultReported = false;

    // 有效曝光监测组件
    public ValidViewTracker viewTracker;

    /**
     * Non-null from creation until dismissal, which gives showPermissionDialog a second guard
     * beside permissionDialogShown.
     */
    public PermissionDialog permissionDialog = null;

    // 事件上报
    public final void forwardPlayEvent(PlayEvent event) {
        // Passes the event straight to the registered listener, with no once-only flag, unlike the
        // other reports.
        if (adEventListener != null) {
            adEventListener.onPlayEvent(event);
        }
    }

    public final void reportPlayableEvent(PlayableEvent event) {
        // Once a result has been sent, later calls are ignored, including the null fallback from
        // onDestroy.
        if (resultReported) return;
        // A result that arrives before the show event is dropped, not queued. resultReported stays
        // false, so a later call can still send one.
        if (!showReported) return;
        if (adEventListener != null) {
            // The flag is set before the listener runs, so a call made again from inside the
            // listener is ignored.
            resultReported = true;
            adEventListener.onPlayableEvent(event);
        }
    }

    /**
     * The extra params are always the same three entries. shownParams are copied from the web
     * view, skipping null keys and values. For example, {a=1, b=null} yields only a=1.
     */
    public static ShowEvent buildShowEvent(Stub_Playable_Portrait_Activity activity) {
        ShowEvent.Builder builder = new ShowEvent.Builder();
        builder.adType = AdType.RewardedAd;
        builder.extraParams.put("render_type", "playable_portrait");
        builder.extraParams.put("orientation", "portrait");
        builder.extraParams.put("material_type", "webview");
        Map<String, Object> shownParams = activity.webView != null
                ? activity.webView.getPlayableAdShownParams() : null;
        if (shownParams != null && !shownParams.isEmpty()) {
            if (shownParams != null && !shownParams.isEmpty()) {
                for (Map.Entry<String, Object> entry : shownParams.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.shownParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } else {
            // Used when there is no web view or it returns a null or empty map, so shownParams is
            // never empty.
            builder.shownParams.put("render_type", "playable_portrait");
        }
        return new ShowEvent(builder);
    }

    // 声音切换
    private void toggleSound(View view) {
        // Flips between 0 (muted) and 1 (sound on). It then tells the page through
        // window.forceMuted and updates the icon to match the new state.
        volumeState = (volumeState == 0) ? 1 : 0;
        if (volumeState == 1) {
            if (webView != null) {
                webView.evaluateJavascript("window.forceMuted(false);", null);
            }
        } else {
            if (webView != null) {
                webView.evaluateJavascript("window.forceMuted(true);", null);
            }
        }
        volumeImageView.setImageResource(
                volumeState == 1 ? R.drawable.tapad_ic_sound_on : R.drawable.tapad_ic_sound_off);
    }

    // ==================== 权限弹窗 ====================

    public final void showPermissionDialog() {
        // Two guards stop a second dialog: the shown flag and a live dialog instance.
        if (permissionDialogShown) return;
        
        // 检查权限弹窗是否正在显示
        if (permissionDialog != null) return;
        
        // Marked before the dialog is created, so repeated close taps during creation do not open
        // a second one.
        permissionDialogShown = true;

        if (rewardController != null) {
            // Start is dispatched before the dialog appears. Both onContinue and the dismiss
            // listener dispatch Resume afterwards.
            rewardController.dispatch(new RewardController.Start());
        }

        // 创建权限弹窗
        permissionDialog = PermissionDialog.newInstance(new PermissionDialog.Callback() {
            @Override
            public void onGiveUp() {
                // 放弃
                PlayableEvent.Builder builder = new PlayableEvent.Builder()
                        .put("portrait", "playable_type");
                // reward_state is added only for a nonzero controller state, mapped through
                // RewardStateMapper.
                if (rewardController != null && rewardController.state != 0) {
                    builder.put(RewardStateMapper.toRewardState(rewardController.state), "reward_state");
                }
                builder.action = "abort";
                builder.actionDetail = "abort_dialog";
                // The abort event carries action abort, detail abort_dialog and the entry. It only
                // reaches the listener if the show event was already reported.
                PlayableEvent placeholder = new PlayableEvent(builder.put("abort_dialog", "close_entry"));
                reportPlayableEvent(placeholder);
                // finish leads to onDestroy. If this abort was sent, resultReported makes the
                // fallback there a no-op.
                finish();
            }

            @Override
            public void onContinue() {
                if (rewardController != null) {
                    rewardController.dispatch(new RewardController.Resume());
                }
            }

            @Override
            public void onCancel() {
            }
        }, adInfo, true, getString(R.string.tapad_btn_resume_play_game));

        try {
            // The listener is attached before show so that any dismissal clears both dialog fields
            // and dispatches Resume.
            permissionDialog.dismissListener = () -> resetPermissionDialog();
            // Any exception from show is swallowed and no dialog appears.
            permissionDialog.show(getFragmentManager(), "AdPermissions");
        } catch (Exception e) {
            // 忽略异常
        }
    }

    // ==================== Activity 生命周期 ====================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUiHelper.INSTANCE.setup(this);

        setContentView(R.layout.tapad_activity_playable_portrait);

        // Each required input is checked in turn: extras, ad data, request, cache id, then the
        // listener. A missing one logs where shown and finishes, and setupPlayableView runs only
        // when all are present.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            TapADLogger.e("Stub_Playable_Portrait_Activity 未传入额外信息");
            finish();
            return;
        }

        adInfo = intentExtras.getParcelable("data");
        if (adInfo == null) {
            TapADLogger.e("Stub_Playable_Portrait_Activity 未传入广告结果信息");
            finish();
            return;
        }

        adRequest = intentExtras.getParcelable("request");
        if (adRequest == null) {
            TapADLogger.e("Stub_Playable_Portrait_Activity 未传入广告请求信息");
            finish();
            return;
        }

        // The default doubles as the missing marker, so an extra whose value equals
        // Integer.MIN_VALUE is rejected too.
        cacheId = intentExtras.getInt("c_id", Integer.MIN_VALUE);
        if (cacheId == Integer.MIN_VALUE) {
            finish();
            return;
        }
        // The listener comes from a static map keyed by the cache id. Without it no event could be
        // delivered, so the activity finishes instead.
        adEventListener = RewardAdRegistry.listeners.get(cacheId);
        if (adEventListener == null) {
            finish();
            return;
        }

        setupPlayableView(this);
    }

    @Override
    public final void onDestroy() {
        // After super, a null result event is passed to the listener only if the show was reported
        // and no result was sent yet.
        super.onDestroy();
        // 兜底：activity 销毁时判断是否需要上报
        reportPlayableEvent((PlayableEvent) null);
        // The registry entry is removed and the id reset, so the removal runs once and the static
        // map does not keep this listener.
        if (cacheId != Integer.MIN_VALUE) {
            RewardAdRegistry.listeners.remove(cacheId);
            cacheId = Integer.MIN_VALUE;
        }

        // The web view is stopped, released, cleared, emptied and destroyed, then nulled. Later
        // callbacks that check webView for null, such as applyMuted, then skip the page.
        if (webView != null) {
            webView.stopLoading();
            webView.release();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // The banner exists only in the completion state, so it is released only at state 3.
        if (rewardController != null && rewardController.state == 3
                && completeView != null && completeView.bannerView != null) {
            completeView.bannerView.release();
        }

        // DestroyEvent goes to the download manager first, then to the reward controller.
        if (downloadManager != null) {
            downloadManager.dispatch(new DestroyEvent());
        }

        if (rewardController != null) {
            rewardController.dispatch(new DestroyEvent());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        
        // In the completion state, pausing stops and clears the banner countdown and pauses its
        // avatar view. onResume undoes both.
        if (rewardController != null && rewardController.state == 3 && completeView != null && completeView.bannerView != null) {
            NewRewardCompleteBannerView bannerView = completeView.bannerView;
            CountdownTimer countdownTimer = bannerView.countdownTimer;
            if (countdownTimer != null) {
                countdownTimer.stop();
                countdownTimer.clear();
            }
            AvatarSurfaceView avatarView = bannerView.avatarView;
            if (avatarView != null) {
                avatarView.pause();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        if (rewardController != null && rewardController.state == 3 && completeView != null && completeView.bannerView != null) {
            NewRewardCompleteBannerView bannerView = completeView.bannerView;
            AvatarSurfaceView avatarView = bannerView.avatarView;
            if (avatarView != null) {
                avatarView.resume();
            }
            // The countdown restarts from the banner's stored target, duration and callback only
            // if it was still counting.
            if (bannerView.countingDown) {
                bannerView.startCountDown(bannerView.countDownTarget, bannerView.countDownDuration,
                        bannerView.countDownCallback);
            }
        }

        // When the advertised package is installed, the resume dialog is offered on each resume,
        // but not while the permission dialog is in progress.
        if (adInfo != null && adInfo.appInfo != null && adInfo.appInfo.packageName != null) {
            if (!permissionDialogShown && AppInstallHelper.isInstalled(this, adInfo.appInfo.packageName)) {
                AppLaunchHelper.Holder.INSTANCE.showResumeDialog(this, adInfo,
                        getString(R.string.tapad_btn_resume_play_game),
                        new ResumeListener(Stub_Playable_Portrait_Activity.this));
            }
        }
    }

    /**
     * Runs from the dialog's dismiss listener. It clears both guards so the dialog can open again,
     * and resumes the reward controller.
     */
    private void resetPermissionDialog() {
        permissionDialog = null;
        permissionDialogShown = false;
        if (rewardController != null) {
            rewardController.dispatch(new RewardController.Resume());
        }
    }

    /**
     * Back is consumed by returning true, so leaving goes through skip or the dialog. Other keys
     * return false without calling super.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    // ==================== 主布局初始化 ====================

    public final void setupPlayableView(Activity activity) {
        // 初始化全屏loading页
        PlayableLoadingPageView loadingView = new PlayableLoadingPageView(this, 0);
        RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The loading page sits full-size over the root layout. Either its own onLoadingFinished
        // or handleGameStart removes it.
        rootLayout = findViewById(R.id.rootRelativeLayout);
        rootLayout.addView(loadingView, loadingViewLayoutParams);
        // The loading page reads mute as volumeState 0. Its volume toggle flips volumeState only
        // and leaves the page and the icon unchanged. Its close button opens the permission
        // dialog.
        loadingView.bind(adInfo, this, new PlayableLoadingPageView.Callback() {
            @Override
            public boolean isMuted() {
                return volumeState == 0;
            }

            @Override
            public void onCloseClicked() {
                showPermissionDialog();
            }

            @Override
            public void onVolumeToggled() {
                volumeState = (volumeState == 0) ? 1 : 0;
            }

            @Override
            public void onLoadingFinished() {
                // The parent is checked because handleGameStart may already have removed the view.
                if (loadingView.getParent() != null) {
                    ( (ViewGroup)loadingView.getParent()).removeView(loadingView);
                }
            }
        });

        completeView = findViewById(R.id.playableCompleteView);
        webView = findViewById(R.id.playableMRAIDWebView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setPlayableTrackingRenderType("playable_portrait");

        if (adInfo != null && adInfo.trackBackData != null) {
            // A tracker is attached only when the ad carries track-back data, and it is built from
            // that data, the track id and "Playable".
            H5MraidEventTracker tracker = new H5MraidEventTracker(adInfo.trackBackData.data, adInfo.trackId, "Playable");
            webView.setEventTracker(tracker);
        }
        // Only the first HTML entry's url is loaded. Without entries, no page is loaded.
        if (adInfo != null && adInfo.materialInfo != null && adInfo.materialInfo.htmlInfos != null && adInfo.materialInfo.htmlInfos.size() > 0) {
            String htmlUrl = adInfo.materialInfo.htmlInfos.get(0).url;
            webView.loadUrl(htmlUrl);
        }
        // Each lifecycle callback posts its work through runOnUiThread, because the handlers
        // change views and shared fields.
        webView.setGameLifeCircleInterface(new GameLifeCycleListener() {
            @Override
            public void onGameReady() {
                runOnUiThread(
                        this::handleGameReady
                );
            }

            private void handleGameReady() {
                // onAdShow is sent the first time the game reports ready.
                if (adEventListener != null && !pageLoaded) {
                    pageLoaded = true;
                    adEventListener.onAdShow();
                }

                if (rewardController != null) {
                    // State 1 moves to 2. The label reads close at state 3 and skip otherwise.
                    if (rewardController.state == 1) {
                        rewardController.state = 2;
                    }
                    if (rewardController.state == 3) {
                        skipTextView.setText(R.string.tapad_btn_close);
                    } else {
                        skipTextView.setText(R.string.tapad_btn_skip);
                    }
                    // This shows the skip text and divider even when setup hid them for skipStatus
                    // 0, and it hides the volume placeholder again.
                    skipTextView.setVisibility(View.VISIBLE);
                    skipDividerView.setVisibility(View.VISIBLE);
                    volumePlaceHolderView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGameStart() {
                runOnUiThread(() -> handleGameStart(loadingView));
            }


            private void handleGameStart(PlayableLoadingPageView loadingView) {
                // The show event goes out from whichever of game start or game loaded comes first.
                // showReported also opens the gate for reportPlayableEvent.
                if (adEventListener != null && !showReported) {
                    showReported = true;
                    adEventListener.onShowEvent(Stub_Playable_Portrait_Activity.buildShowEvent(Stub_Playable_Portrait_Activity.this));
                }

                // onAdComplete is sent once, on the first game start.
                if (adEventListener != null && !startReported) {
                    startReported = true;
                    adEventListener.onAdComplete();
                }

                // Exposure goes through the ad's tracker object when it is enabled. Otherwise it
                // goes to the view monitor URLs through MonitorSender. handleGameLoaded does the
                // same, so both paths can report.
                final TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
                final ExposureTrackerObject exposureTrackerObject = trackerObj != null ? trackerObj.exposureTrackerObject : null;
                boolean isValidExposureEventRegistered = exposureTrackerObject != null && exposureTrackerObject.enabled;
                if (isValidExposureEventRegistered) {
                    exposureTrackerObject.track();
                } else {
                    // 兜底上报有效曝光
                    MonitorSender.trackAllWithCondition(
                        adInfo.viewMonitorUrls,
                        null,
                        adInfo.getViewMonitorHeaderListWrapper()
                    );
                }

                // 停止追踪曝光
                if (viewTracker != null) {
                    // The tracker is detached, stopped and flushed, so it does no further exposure
                    // tracking after the game starts.
                    viewTracker.detach();
                    viewTracker.stop();
                    viewTracker.flush();
                }

                // The loading page is cancelled before it is removed from the root layout.
                loadingView.cancel();

                rootLayout.removeView(loadingView);

                if (rewardController != null) {
                    // Resume is dispatched only while the resume dialog is not showing.
                    if (!AppLaunchHelper.Holder.INSTANCE.isDialogShowing(Stub_Playable_Portrait_Activity.this)) {
                        rewardController.dispatch(new RewardController.Resume());
                    }
                    if (rewardController.state == 1) {
                        rewardController.state = 2;
                    }
                    // Refresh runs after any move from state 1 to 2, so the controller works from
                    // the updated state.
                    rewardController.refresh();
                }
            }

            @Override
            public void onInteraction() {
                // 竖版的交互组件
                runOnUiThread(() -> {
                    // The drawer expands on each interaction, except for button interaction type 1
                    // while the download manager's state is 2.
                    if (drawerInteractionView != null) {
                        InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
                        if (btnInteractionInfo != null && btnInteractionInfo.interactionType == 1) {
                            if (downloadManager != null && downloadManager.getDownloadState() == 2) {
                                return;
                            }
                        }
                        drawerInteractionView.expand(activity, 0);
                    }
                });
            }

            @Override
            public void onGameLoaded() {
                runOnUiThread(() -> handleGameLoaded(loadingView));
            }

            // 同步游戏内的静音状态
            private void applyMuted(boolean muted) {
                // This maps the page's mute flag to volumeState. For example, muted=true gives
                // state 0, then forceMuted(true) and the sound-off icon.
                volumeState = !muted ? 1 : 0;
                if (volumeState == 1) {
                    if (webView != null) {
                        webView.evaluateJavascript("window.forceMuted(false);", null);
                    }
                } else {
                    if (webView != null) {
                        webView.evaluateJavascript("window.forceMuted(true);", null);
                    }
                }
                volumeImageView.setImageResource(
                        volumeState == 1 ? R.drawable.tapad_ic_sound_on : R.drawable.tapad_ic_sound_off);
            }


            // Marks the page loaded, binds the drawer and compliance views, and resumes the
            // controller. It also registers the mute listener here, so it starts only after the
            // game has loaded.
            private void handleGameLoaded(PlayableLoadingPageView loadingView) {
                if (adEventListener != null && !showReported) {
                    showReported = true;
                    adEventListener.onShowEvent(Stub_Playable_Portrait_Activity.buildShowEvent(Stub_Playable_Portrait_Activity.this));
                }

                final TapADTrackerObject trackerObj = adInfo.tapADTrackerObject;
                final ExposureTrackerObject exposureTrackerObject = trackerObj != null ? trackerObj.exposureTrackerObject : null;
                boolean isValidExposureEventRegistered = exposureTrackerObject != null && exposureTrackerObject.enabled;
                if (!isValidExposureEventRegistered) {
                    // 兜底上报有效曝光
                    MonitorSender.trackAllWithCondition(
                        adInfo.viewMonitorUrls,
                        null,
                        adInfo.getViewMonitorHeaderListWrapper()
                    );
                } else {
                    exposureTrackerObject.track();
                }

                if (viewTracker != null) {
                    viewTracker.flush();
                }
                loadingView.loaded = true;
                // The loading page is closed here only if its minimum time has passed and it is
                // not finished. With loaded=true, it is left to close through onLoadingFinished
                // otherwise.
                if (!loadingView.finished && loadingView.minTimeElapsed) {
                    loadingView.finishLoading();
                }

                // The drawer, hidden during setup, becomes visible and is bound with the download
                // manager and closeCallback.
                drawerInteractionView.setVisibility(View.VISIBLE);
                drawerInteractionView.bind(adInfo, Stub_Playable_Portrait_Activity.this, downloadManager, closeCallback);
                complianceView.bind(Stub_Playable_Portrait_Activity.this, adInfo);
                // Resume is skipped while the resume dialog is showing, the same as in
                // handleGameStart.
                if (rewardController != null && !AppLaunchHelper.Holder.INSTANCE.isDialogShowing(Stub_Playable_Portrait_Activity.this)) {
                    rewardController.dispatch(new RewardController.Resume());
                }
                webView.setOnMuteChangedListener(this::applyMuted);
            }
        });

        // 试玩的下载相关组件
        downloadManager = new DownloadManager(
                this,
                new PlayControlCallback(this, adInfo),
                null,
                AdType.RewardedAd
        );
        getString(R.string.tapad_btn_resume_play_game);
        if (adInfo != null) {
            // setAdInfo is called only when adInfo is non-null.
            downloadManager.setAdInfo(adInfo);
        }

        // The incentive time is converted from seconds to milliseconds, so incentiveTime 15 gives
        // 15000.
        rewardController = new RewardController(
                Stub_Playable_Portrait_Activity.this,
                new RewardCallback(Stub_Playable_Portrait_Activity.this, adRequest, adInfo),
                adInfo.incentiveTime * 1000,
                adRequest,
                adInfo,
                TapAdManager.get().tapAdConfig
        );

        drawerInteractionView = findViewById(R.id.playableDrawerInteractionView);
        // The drawer stays hidden until handleGameLoaded shows and binds it.
        drawerInteractionView.setVisibility(View.GONE);

        rewardCountDownText = findViewById(R.id.rewardCountDownTimeTextView);
        rewardCountDownFrame = findViewById(R.id.rewardCountDownTimeFrameLayout);
        // The text embeds incentiveTime in seconds, as read from the ad.
        rewardCountDownText.setText("试玩 " + adInfo.incentiveTime + " 秒后可获得奖励");
        skipDividerView = findViewById(R.id.skipDividerView);
        skipPlaceHolderView = findViewById(R.id.skipPlaceHolderView);
        volumePlaceHolderView = findViewById(R.id.volumePlaceHolderView);
        skipTextView = findViewById(R.id.skipTextView);

        complianceView = findViewById(R.id.bottomComplianceView);

        // 是否支持跳过
        RenderStyles renderStyles = adInfo.renderStyles;
        // A missing renderStyles counts as skipStatus 1, meaning skip is shown, here and in
        // onSkipClicked.
        int skipStatus = renderStyles != null ? renderStyles.skipStatus : 1;
        // skipStatus 0 hides the skip text and divider and shows the volume placeholder in their
        // place.
        if (skipStatus == 0) {
            // 不展示跳过
            skipTextView.setVisibility(View.GONE);
            skipDividerView.setVisibility(View.GONE);

            // 显示声音模块占位
            volumePlaceHolderView.setVisibility(View.VISIBLE);
        }

        /*
         * 跳过按钮
         * */
        skipTextView.setOnClickListener(this::onSkipClicked);

        /*
         * 播放完成的布局
         * */
        completeView = findViewById(R.id.playableCompleteView);

        volumeImageView = findViewById(R.id.newVolumeImageView);
        // volumeState starts at 0, so the icon starts on sound-off until a toggle or the page's
        // mute callback changes it.
        volumeImageView.setImageResource(volumeState == 1 ? R.drawable.tapad_ic_sound_on : R.drawable.tapad_ic_sound_off);
        volumeImageView.setOnClickListener(this::toggleSound);

        // 初始化有效曝光监测（监测 ContentView）
        View contentView = this.findViewById(android.R.id.content);
        // The tracker watches the window's content view and reports through reportVisibility.
        if (contentView != null) {
            // This tracker reports through reportVisibility; it is bound only when the ad has a
            // tracker object.
            viewTracker = new ValidViewTracker(contentView, this::reportVisibility);
            if (adInfo.tapADTrackerObject != null) {
                viewTracker.bind(adInfo.tapADTrackerObject.exposureTrackerObject);
            }
        }
    }


    /**
     * Both branches refresh the controller, finish with a skip event, or open the permission
     * dialog. They differ only in the test that selects refresh.
     */
    private void onSkipClicked(View view) {
        int skipStatus = adInfo.renderStyles != null ? adInfo.renderStyles.skipStatus : 1;
        if (skipStatus == 0) {
            // With skipStatus 0, refresh runs only at state 2. Finishing needs state 3 with the
            // reward confirmed, and anything else opens the permission dialog.
            if (rewardController != null && rewardController.state == 2) {
                rewardController.refresh();
            } else if (rewardController != null && rewardController.state == 3 && rewardController.rewardConfirmed) {
                PlayableEvent.Builder builder = new PlayableEvent.Builder()
                        .put("portrait", "playable_type");
                if (rewardController != null && rewardController.state != 0) {
                    builder.put(RewardStateMapper.toRewardState(rewardController.state), "reward_state");
                }
                builder.action = "skip";
                builder.actionDetail = "user_initiated";
                // Here the state is 3, so reward_state is always added beside action skip and
                // detail user_initiated.
                PlayableEvent placeholder = new PlayableEvent(builder);

                // 上报跳过事件
                reportPlayableEvent(placeholder);
                finish();
            } else {
                showPermissionDialog();
            }
        } else {
            // With skipping shown, the refresh test goes through DownloadStateChecker.matches with
            // 2 and the controller state, not a plain equality check.
            if (rewardController != null && DownloadStateChecker.matches(2, rewardController.state)) {
                rewardController.refresh();
            } else if (rewardController != null && rewardController.state == 3 && rewardController.rewardConfirmed) {
                PlayableEvent.Builder builder = new PlayableEvent.Builder()
                        .put("portrait", "playable_type");
                if (rewardController != null && rewardController.state != 0) {
                    builder.put(RewardStateMapper.toRewardState(rewardController.state), "reward_state");
                }
                builder.action = "skip";
                builder.actionDetail = "user_initiated";
                PlayableEvent placeholder = new PlayableEvent(builder);

                // 上报跳过事件
                reportPlayableEvent(placeholder);
                finish();
            } else {
                showPermissionDialog();
            }
        }

        // onAdClose fires only when the skip finished the activity, not after a refresh or after
        // opening the permission dialog.
        if (adEventListener != null && isFinishing()) {
            adEventListener.onAdClose();
        }
    }

    /**
     * Sends a fixed visibility event: 100 percent for 1000 ms, with visibility_pixels 0, portrait
     * orientation, the playable_portrait render type and webview material. Both closeCallback and
     * the view tracker call it.
     */
    private void reportVisibility() {
        if (adEventListener != null) {
            VisibilityEvent.Builder builder = new VisibilityEvent.Builder();
            builder.percent = 100;
            builder.durationMillis = 1000L;
            VisibilityEvent.Builder filledBuilder = builder.put(0, "visibility_pixels")
                    .put("portrait", "orientation")
                    .put("playable_portrait", "render_type")
                    .put("webview", "material_type");
            VisibilityEvent event = new VisibilityEvent(filledBuilder);
            adEventListener.onVisibilityEvent(event);
        }
    }
}
