/*
 * Keeps the portrait video activity's action buttons, progress bar and pause button in step with
 * download and install events. Each callback edits the activity's fields directly, then calls its
 * static updateProgress and updateInteractionState helpers, and most end by copying the banner's
 * interaction text onto the pause button. Banner and pause views are null-checked because any of
 * them may be absent.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardPortraitBannerView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

/**
 * description : 竖版视频下载进度回调
 */
public final class StandardPortraitCallback implements DownloadManager.ReadyListener {
    public final Stub_Standard_Portrait_Activity activity;
    public final AdInfo adInfo;

    public StandardPortraitCallback(Stub_Standard_Portrait_Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onReady() {
        // While a download is ready to run the action areas are hidden; the fail, finish, success
        // and installed callbacks show them again.
        if (this.activity.portraitBannerView != null) {
            this.activity.portraitBannerView.actionLayout.setVisibility(View.GONE);
        }
        if (this.activity.completeBannerView != null) {
            this.activity.completeBannerView.actionContainer.setVisibility(View.GONE);
        }

        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.VISIBLE, 0f, false);
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);

        // 仅在首次就绪时开始播放
        if (!this.activity.videoStarted) {
            // The flag is set before playback starts, so repeated ready events never restart the
            // video.
            this.activity.videoStarted = true;
            this.activity.startPlayback();
        }
        if (this.activity.pauseButtonLayout != null) {
            if (this.activity.portraitBannerView != null) {
                this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
            }
            // The pause button is disabled whenever the download becomes ready, even when the
            // portrait banner is missing.
            this.activity.pauseButtonLayout.setPauseEnabled(false);
        }
    }

    @Override
    public void onFail() {
        // Failure shows the action areas again and passes -1 with the final flag true to
        // updateProgress, unlike the 0 used when ready.
        if (this.activity.portraitBannerView != null) {
            this.activity.portraitBannerView.actionLayout.setVisibility(View.VISIBLE);
        }
        if (this.activity.completeBannerView != null) {
            this.activity.completeBannerView.actionContainer.setVisibility(View.VISIBLE);
        }
        // 更新进度条
        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.VISIBLE, -1f, true);
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);

        if (this.activity.pauseButtonLayout != null && this.activity.portraitBannerView != null) {
            this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
        }
    }

    @Override
    public void onFinish() {
        // Finishing shows the action areas and hides the progress bar with its value left at 0.
        if (this.activity.portraitBannerView != null) {
            this.activity.portraitBannerView.actionLayout.setVisibility(View.VISIBLE);
        }
        if (this.activity.completeBannerView != null) {
            this.activity.completeBannerView.actionContainer.setVisibility(View.VISIBLE);
        }
        // 更新进度条
        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.GONE, 0f, false);
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);

        if (this.activity.pauseButtonLayout != null && this.activity.portraitBannerView != null) {
            this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
        }
    }

    /**
     * 下载中的进度回调
     *
     * @param progress 进度
     */
    @Override
    public void onProgress(int progress) {
        // 更新进度条
        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.VISIBLE, progress * 1.0f / 100, false);
        // Progress arrives as a percentage and is passed on as a fraction, so 45 becomes 0.45;
        // interaction state is refreshed on every tick.
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);
    }

    @Override
    public void onStatusChanged() {
        // A status change only refreshes interaction state and button text; visibility and
        // progress stay as they were.
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);
        if (this.activity.pauseButtonLayout != null && this.activity.portraitBannerView != null) {
            this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
        }
    }

    @Override
    public void onDownloadSuccess() {
        // Success shows the action areas, hides the bar filled to 1, then posts an UninstallEvent
        // for this ad to the activity's download manager.
        if (this.activity.portraitBannerView != null) {
            this.activity.portraitBannerView.actionLayout.setVisibility(View.VISIBLE);
        }
        if (this.activity.completeBannerView != null) {
            this.activity.completeBannerView.actionContainer.setVisibility(View.VISIBLE);
        }
        // 更新进度条
        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.GONE, 1f, true);
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);
        this.activity.downloadManager.onEvent(new DownloadManager.UninstallEvent(this.adInfo));

        if (this.activity.pauseButtonLayout != null && this.activity.portraitBannerView != null) {
            this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
        }
    }

    @Override
    public void onInstalled() {
        // Installation updates the UI the same way as a successful download but posts no event.
        if (this.activity.portraitBannerView != null) {
            this.activity.portraitBannerView.actionLayout.setVisibility(View.VISIBLE);
        }
        if (this.activity.completeBannerView != null) {
            this.activity.completeBannerView.actionContainer.setVisibility(View.VISIBLE);
        }
        // 更新进度条
        Stub_Standard_Portrait_Activity.updateProgress(this.activity, View.GONE, 1f, true);
        Stub_Standard_Portrait_Activity.updateInteractionState(this.activity);

        if (this.activity.pauseButtonLayout != null && this.activity.portraitBannerView != null) {
            this.activity.pauseButtonLayout.setInteractionText(this.activity.portraitBannerView.getInteractionText());
        }
    }
}
