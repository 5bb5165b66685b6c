/*
 * Sends webview events for one ad to ObservabilityManager, tagging each with the request, track
 * and ad-type values fixed at construction. Extras staged by setExtras are merged only into the
 * next trackPageStarted event, so they must be staged before that call. Every track method logs
 * its exceptions instead of throwing them to the caller.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.HashMap;
import java.util.Map;

public final class H5MraidEventTracker {
    public final String requestId;
    public final String trackId;
    public final String adType;
    // 按事件 ID 暂存的附加参数，发送对应事件时合并并移除
    public final HashMap extras = new HashMap();
    public long pageStartTime;
    public float volumeLeft = 0.0f;
    public float volumeRight = 1.0f;

    public H5MraidEventTracker(String requestId, String trackId, String adType) {
        this.requestId = requestId;
        this.trackId = trackId;
        this.adType = adType;
    }

    /**
     * Stages a copy of the map under the page-started event key; an empty map clears what is
     * staged instead, and a null map throws NullPointerException at isEmpty.
     */
    public void setExtras(HashMap extras) {
        if (extras.isEmpty()) {
            this.extras.remove("9d54f91e");
        } else {
            this.extras.put("9d54f91e", new HashMap(extras));
        }
    }

    public void trackPageStarted(String pageUrl) {
        try {
            // The start time is recorded first, so it is set even when building or sending the
            // event later fails.
            pageStartTime = System.currentTimeMillis();

            HashMap data = new HashMap();
            data.put("request_id", requestId);
            data.put("track_id", trackId);
            data.put("ad_type", adType);
            data.put("page_url", pageUrl);

            // Removing rather than reading means the staged extras are sent once; a second
            // trackPageStarted without a new setExtras sends only the base fields.
            Map seedData = (Map) extras.remove("9d54f91e");
            Map<String, Object> safeSeed = (seedData != null && !seedData.isEmpty()) ? new HashMap<>(seedData) : null;
            if (safeSeed != null) {
                // Staged entries are merged after the base fields, so a staged key such as
                // page_url replaces the value set above.
                data.putAll(safeSeed);
            }

            ObservabilityManager.getInstance().trackStandardEvent("9d54f91e", data);
        } catch (Exception ex) {
            TapADLogger.e("H5MraidEventTracker: Error tracking webview_page_started", ex);
        }
    }

    public void trackError(String errorDescription, int errorCode, String failingUrl) {
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("request_id", requestId);
            data.put("track_id", trackId);
            data.put("ad_type", adType);
            data.put("error_code", errorCode);
            data.put("error_description", errorDescription);
            data.put("failing_url", failingUrl);

            ObservabilityManager.getInstance().trackStandardEvent("0b24951c", data);
        } catch (Exception ex) {
            TapADLogger.e("H5MraidEventTracker: Error tracking webview_error", ex);
        }
    }

    public void trackExitApiCall(String exitId, String destUrl) {
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("request_id", requestId);
            data.put("track_id", trackId);
            data.put("ad_type", adType);
            data.put("exit_id", exitId);
            data.put("destination_url", destUrl);

            ObservabilityManager.getInstance().trackStandardEvent("ca283444", data);
        } catch (Exception ex) {
            TapADLogger.e("H5MraidEventTracker: Error tracking google_exit_api_call", ex);
        }
    }
}
