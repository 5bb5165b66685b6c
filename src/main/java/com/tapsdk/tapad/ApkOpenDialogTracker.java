/*
 * Handles the close action of the APK-open dialog for one ad display. It drops the session's
 * pending items and marks the activation action in the session's URL macros. It then fires the
 * ad's reminder activation monitor URLs with those macros and records a popup dismissal with how
 * long the dialog was open. The fields are set once in the constructor and read only in onClose.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.List;

public final class ApkOpenDialogTracker implements ApkOpenDialog.DialogActionListener {
    public final ReminderSession session;
    public final Activity activity;
    public final AdInfo adInfo;
    public final String trackId;
    public final String requestId;
    public final String placement;
    public final long startTime;

    public ApkOpenDialogTracker(ReminderSession session, Activity activity, AdInfo adInfo, String trackId, String requestId, String placement, long startTime) {
        this.session = session;
        this.activity = activity;
        this.adInfo = adInfo;
        this.trackId = trackId;
        this.requestId = requestId;
        this.placement = placement;
        this.startTime = startTime;
    }

    @Override
    public final void onClose() {
        // The session object is the lock, so the clear cannot interleave with other code that also
        // synchronizes on the same session.
        synchronized (session) {
            session.pendingItems.clear();
        }
        // The macro is put before the map is handed to reportUrls, so the reported URLs carry the
        // close action value.
        session.urlMacros.put("__REMINDER_ACTIVATION_ACTION__", "3");
        MonitorReporterCompanion companion = MonitorReporter.companion;
        MonitorReporter reporter = MonitorReporter.Holder.INSTANCE;
        List<String> reminderActivationMonitorUrls = adInfo.reminderActivationMonitorUrls;
        HashMap<String, String> urlMacros = session.urlMacros;
        reporter.reportUrls(reminderActivationMonitorUrls, urlMacros);
        long timeSpent = System.currentTimeMillis() - startTime;
        ObservabilityManager.getInstance().trackPopupDismiss(trackId, requestId, "apk_open_dialog", placement, "close", timeSpent);
    }
}
