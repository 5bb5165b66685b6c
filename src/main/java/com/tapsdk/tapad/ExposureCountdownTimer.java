/*
 * Drives a shared ExposureCountdownController from an Android CountDownTimer that ticks once a
 * second. Each tick, and the finish, writes the remaining time into the controller and forwards it
 * to the controller's callback. The controller's validExposureReported and messagePending flags
 * make the two threshold actions happen once per controller.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;
import android.os.Message;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * Countdown timer ticking every second; reports a valid exposure once 2500 ms or less remain
 */
public final class ExposureCountdownTimer extends CountDownTimer {
    public final AdInfo adInfo;
    public final ExposureCountdownController listener;

    public ExposureCountdownTimer(ExposureCountdownController listener, long totalTimeInMill, AdInfo adInfo) {
        super(totalTimeInMill, 1000L);
        this.listener = listener;
        this.adInfo = adInfo;
    }

    @Override
    public final void onFinish() {
        ExposureCountdownController listener = this.listener;
        // onFinish receives no remaining time, so zero is stored explicitly for readers of
        // remainingMillis.
        listener.remainingMillis = 0L;
        listener.callback.onFinish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        ExposureCountdownController listener = this.listener;
        listener.remainingMillis = millisUntilFinished;
        listener.callback.onTick(millisUntilFinished);
        // Example: with a 5000 ms total, ticks arrive near 5000, 4000, 3000 and 2000. The first
        // one at or below 2500 reports, and the flag stops later ticks from reporting again.
        if (millisUntilFinished <= 2500 && !this.listener.validExposureReported) {
            this.listener.validExposureReported = true;
            HashMap params = new HashMap<>();
            params.put("duration", String.valueOf(2500));
            TapADTrackerObject tapADTrackerObject = this.adInfo.tapADTrackerObject;
            ExposureTrackerObject exposureTrackerObject = tapADTrackerObject != null ? tapADTrackerObject.exposureTracker : null;
            // Uses the tracker's own valid-exposure report when it is enabled; otherwise it falls
            // back to the view monitor URLs, with duration fixed at 2500.
            if (exposureTrackerObject != null && exposureTrackerObject.validExposureEnabled) {
                exposureTrackerObject.reportValidExposure();
            } else {
                MonitorUrlReporter.report(this.adInfo.viewMonitorUrls, params, this.adInfo.getViewMonitorHeaderListWrapper());
            }
        }
        // Once 2000 ms or less remain, an empty pooled Message goes to the controller's handler
        // one second later; clearing messagePending first keeps this to a single send.
        if (millisUntilFinished <= 2000 && this.listener.messagePending) {
            this.listener.messagePending = false;
            Message msg = Message.obtain();
            this.listener.handler.sendMessageDelayed(msg, 1000L);
        }
    }
}
