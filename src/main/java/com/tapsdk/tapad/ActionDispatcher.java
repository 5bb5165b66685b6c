/*
 * Turns an integer action code into one step on an ad, using the activity, ad state, download
 * manager and ad info it holds. Codes 2, 3 and 5 post download, pause and install events to the
 * download manager, 6 opens the ad page, 1 uninstalls the app, 4 posts an uninstall or install
 * event depending on whether the app is installed, and 7 does nothing. The boolean result tells
 * the caller whether the action was carried out.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class ActionDispatcher {

    public final Activity activity;
    public final AdState adState;
    public final DownloadManager downloadManager;
    public final AdInfo adInfo;

    public ActionDispatcher(
            Activity activity,
            AdState adState,
            DownloadManager downloadManager,
            AdInfo adInfo
    ) {
        this.activity = activity;
        this.adState = adState;
        this.downloadManager = downloadManager;
        this.adInfo = adInfo;
    }

    public final boolean performAction(int action) {
        if (action == 0) {
            throw new NullPointerException();
        }
        switch (action) {
            case 2:
                // Download-related codes need a download manager; with none they return false
                // instead of acting.
                if (downloadManager == null) return false;
                downloadManager.onEvent(new DownloadManager.DownloadEvent(adInfo));
                return true;
            case 3:
                if (downloadManager == null) return false;
                downloadManager.onEvent(new DownloadManager.PauseEvent());
                return true;
            case 5:
                if (downloadManager == null) return false;
                downloadManager.onEvent(new DownloadManager.InstallEvent(adInfo));
                return true;
            case 7:
                return true;
            case 6:
                OpenPageHelper.openAd(activity, false, adInfo, downloadManager);
                return true;
            case 1:
                return performUninstallAction();
            case 4:
                return performNoneOrDownloadAction();
            // Any other code ends up returning false below.
            default:
                FileOpsAction.nameOf(action);
        }
        return false;
    }

    private boolean performNoneOrDownloadAction() {
        if (downloadManager == null) return false;
        // Installation is only checked when adState has app info; without it the app counts as not
        // installed, so an InstallEvent is posted.
        boolean appInstalledOrNot = adState.hasAppInfo() ? AppLaunchHelper.isAppInstalled(adState.context, adState.packageName) : false;
        if (appInstalledOrNot) {
            downloadManager.onEvent(new DownloadManager.UninstallEvent(adInfo));
        } else {
            downloadManager.onEvent(new DownloadManager.InstallEvent(adInfo));
        }
        return true;
    }

    private boolean performUninstallAction() {
        boolean uninstallDone = false;
        // Without app info in adState nothing is uninstalled and false is returned; otherwise the
        // helper's own result is passed back.
        if (adState.hasAppInfo()) {
            String packageName = adInfo.appInfo.packageName;
            uninstallDone = AppInstallHelper.uninstallApp(activity, packageName);
        }

        return uninstallDone;
    }

}
