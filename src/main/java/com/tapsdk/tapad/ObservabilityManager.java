package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Observability data collection and reporting manager
 */
public final class ObservabilityManager {
    
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile ObservabilityManager instance;
    public Context context;
    public volatile String sessionId;
    public boolean trackingEnabled = true;
    public boolean debugMode = false;
    public final SettingsStore storage = SettingsStore.getInstance();
    /**
     * 30 * 60 * 1000 = 1,800,000 ms of inactivity before a new session id is generated.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L; // 30 minutes
    public long sessionStartTime = 0;

    /**
     * Keyed by request id; entries are added on request or show and are never removed here.
     */
    public final ConcurrentHashMap<String, AdTimingState> adTimings = new ConcurrentHashMap<>();

    public DeviceInfoCollector deviceInfoProvider;

    // Generic analytics provider registry
    public final ArrayList<AnalyticsTracker> analyticsProviders = new ArrayList<>();
    
    // Event queue for buffering before providers are ready
    public static final class QueuedEvent {
        public final String name;
        public final Map<String, Object> params;
        public final long timestamp;
        
        public QueuedEvent(String name, HashMap<String, Object> params, long timestamp) {
            this.name = name;
            this.params = params;
            this.timestamp = timestamp;
        }
    }
    public final ConcurrentLinkedQueue<QueuedEvent> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * While false, every event is queued in eventQueue instead of being sent.
     */
    public volatile boolean providersReady = false;
    
    public static final class AdTimingState {
        public final long createdAt = System.currentTimeMillis();
        /**
         * Zero means the ad has not been shown, which trackUserClick treats as no time_to_click.
         */
        public long lastShownAt; // set at ad_shown time (for time_to_click from show)
    }

    /**
     * Get singleton instance
     * @return ObservabilityManager instance
     */
    public static ObservabilityManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (ObservabilityManager.class) {
                if (instance == null) {
                    instance = new ObservabilityManager();
                }
            }
        }
        return instance;
    }

       public final void trackAdRequest(String str, long j, AdType a0Var, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
            // A null or empty request id still sends the event but records no timing state.
            if (str != null && !str.isEmpty()) {
                AdTimingState s = new AdTimingState();
                adTimings.put(str, s);
            }
            AdRequestEvent tracking = new AdRequestEvent()
                    .setRequestId(str)
                    .setSpaceId(j)
                    .setAdType(a0Var);
            tracking.params.put("ad_count", 1);  // Always 1
            tracking.params.put("custom_params", hashMap);
            sendToAnalyticsProviders("28d85dfe", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_request", e);
        }
    }

       public final void trackAdShownWithTimer(String str, String str2, AdType a0Var, long j, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
                long now = System.currentTimeMillis();
            AdTimingState s = str != null ? adTimings.get(str) : null;
            // Creates timing state when ad_request was not tracked, so a later click can still
            // measure from the show.
            if (s == null && str != null && !str.isEmpty()) {
                s = new AdTimingState();
                adTimings.put(str, s);
            }
            if (s != null) {
                s.lastShownAt = now;
            }
                    HashMap dict = hashMap;
            sendToAnalyticsProviders("43218a30", new AdShownEvent()
                    .setRequestId(str)
                .setTrackId(str2)
                .setAdType(a0Var)
                    .setSpaceId(j)
                    .putAll(dict)
                    .build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    // Ad_shown tracking with metadata taken from the AdInfo
    public final void trackAdShown(AdType a0Var, AdInfo adInfo, HashMap hashMap) {
        if (!trackingEnabled) return;
        if (adInfo == null) return;
        try {
            // With no trackBackData the request id is empty, so no timing state is created and
            // time_to_show stays 0.
            String traceId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : "";
            String innerTrackId = adInfo.trackId;
            // space_id fallback - use adInfo.spaceId when trackBackData is not available
            long spaceId = adInfo.trackBackData != null && adInfo.trackBackData.spaceId > 0 
                    ? adInfo.trackBackData.spaceId 
                    : adInfo.spaceId;
            long now = System.currentTimeMillis();
            AdTimingState state = traceId != null ? adTimings.get(traceId) : null;
            if (state == null && traceId != null && !traceId.isEmpty()) {
                state = new AdTimingState();
                adTimings.put(traceId, state);
            }

            long timeToShow = 0L;
            if (state != null) {
                // Measured from when the timing state was created, normally at ad_request; if it
                // was created just above, this is about 0.
                timeToShow = now - state.createdAt;
                state.lastShownAt = now;
            }

            AdShownEvent tracking = new AdShownEvent()
                    .setRequestId(traceId)
                .setTrackId(innerTrackId)
                .setAdType(a0Var)
                .setSpaceId(spaceId);
                tracking.params.put("time_to_show", timeToShow);
            tracking.params.put("bid_price", adInfo.bidPrice);
            if (adInfo.minaId > 0) {
                tracking.params.put("mina_id", adInfo.minaId);
            }

            // Only a String render_type is copied first; putAll below then adds every caller entry
            // anyway.
            if (hashMap.containsKey("render_type")) {
                Object renderObj = hashMap.get("render_type");
                if (renderObj instanceof String) {
                    tracking.params.put("render_type", (String) renderObj);
                }
            }

            tracking.putAll(hashMap);
            Boolean hasCachedApk = null;
            // The cached-APK flag is added only for download ads with a download URL; without a
            // context it is false.
            if (adInfo.appInfo != null && adInfo.appInfo.downloadUrl != null && AdInfoHelper.isDownloadAd(adInfo)) {
                try {
                    Context ctxForApkCheck = this.context;
                    if (ctxForApkCheck != null) {
                        hasCachedApk = ApkCacheInspector.hasCachedApk(ctxForApkCheck, adInfo);
                    } else {
                        hasCachedApk = false;
                    }
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Failed to inspect cached APK state", e);
                    hasCachedApk = false;
                }
            }
            if (hasCachedApk != null) {
                tracking.put(hasCachedApk, "has_cached_apk");
            }

            sendToAnalyticsProviders("43218a30", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    public final void trackExposureValid(String str, String str2, int i, long j, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new ExposureValidEvent()
                    .setRequestId(str)
                    .setTrackId(str2);
            tracking.params.put("visibility_percent", Integer.valueOf(i));
            tracking.params.put("visibility_duration", j);
            TrackingBase event7a35dbebTracking = tracking;
            sendToAnalyticsProviders("7a35dbeb", event7a35dbebTracking.putAll(hashMap).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_valid", e);
        }
    }

    public final void trackUserClick(String str, String str2, AdType a0Var, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
            // time_to_click is the interval since the ad was shown
            AdTimingState s = str != null ? adTimings.get(str) : null;
            long timeToClick = 0;
            // A click with no recorded show reports time_to_click as 0.
            if (s != null && s.lastShownAt > 0) {
                timeToClick = System.currentTimeMillis() - s.lastShownAt;
            }
            
            // Add time_to_click to properties
            Map<String, Object> extendedProperties = new HashMap<>(hashMap);
            // Keep a supplied value only if it is a number of at most one hour
            Object unusedTtc = extendedProperties.get("time_to_click");
            // A caller value is kept only if it is a Number of at most 3,600,000 ms, one hour;
            // e.g. 5000 is kept, 4,000,000 or "5000" is replaced.
            if (!(unusedTtc instanceof Number) || ((Number) unusedTtc).longValue() > 3600_000L) {
                extendedProperties.put("time_to_click", timeToClick);
            }
            
            TrackingBase userClickTracking = new UserClickEvent()
                    .setRequestId(str)
                    .setTrackId(str2)
                    .setAdType(a0Var)
                    .putAll(extendedProperties);
            sendToAnalyticsProviders("b0b1c4bd", userClickTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_click", e);
        }
    }

    public final void trackUserClose(String str, String str2, AdType a0Var, String str3, String str4, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
            TrackingBase eventFa78b8ffTracking = new UserCloseEvent()
                    .setRequestId(str)
                    .setTrackId(str2)
                    .setAdType(a0Var);
            eventFa78b8ffTracking.params.put("close_type", str3);
            eventFa78b8ffTracking.params.put("close_reason", str4);
            sendToAnalyticsProviders("58cd087a", eventFa78b8ffTracking.putAll(hashMap).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_close", e);
        }
    }

    public final void trackExposureOrigin(String str, String str2, HashMap hashMap) {
        if (!trackingEnabled) return;
        try {
            TrackingBase eventCf551368Tracking = new TrackingBase().put(str, "request_id").put(str2, "track_id").putAll(hashMap);
            sendToAnalyticsProviders("4d235817", eventCf551368Tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_origin", e);
        }
    }

    /**
     * Adds common parameters and the timestamp, then forwards the event to the registered
     * analytics providers, or queues it while they are not ready
     */
    public final void sendToAnalyticsProviders(String eventId, Map<String, Object> parameters) {
        if (!trackingEnabled) return;
        try {
            // Read before addCommonParams so a caller timestamp wins over any timestamp added from
            // device info.
            Object originalTimestamp = parameters.get("timestamp");
            addCommonParams(eventId, parameters);
            Object timestampObj = originalTimestamp != null ? originalTimestamp : parameters.get("timestamp");
            Long timestamp;
            if (timestampObj instanceof Number) {
                timestamp = ((Number) timestampObj).longValue();
            } else if (timestampObj instanceof String) {
                try {
                    timestamp = Long.parseLong((String) timestampObj);
                } catch (Exception e) {
                    timestamp = null;
                }
            } else {
                timestamp = null;
            }
            // A missing, unparsable, zero or negative timestamp becomes the current time; e.g.
            // "abc" or -1 both give now.
            parameters.put("timestamp", timestamp == null || timestamp.longValue() <= 0L ? Long.valueOf(System.currentTimeMillis()) : timestamp);
            if (providersReady && !analyticsProviders.isEmpty()) {
                // Each provider is isolated by its own try, so one failing provider does not stop
                // the rest.
                for (AnalyticsTracker provider : analyticsProviders) {
                    try {
                        provider.trackEvent(eventId, parameters);
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error sending event to analytics provider", e);
                    }
                }
            } else {
                // The queue holds a copy, so later changes to the caller's map do not alter the
                // queued event.
                HashMap<String, Object> queuedParams = new HashMap<>(parameters);
                QueuedEvent queuedEvent = new QueuedEvent(eventId, queuedParams, System.currentTimeMillis());
                eventQueue.offer(queuedEvent);
                if (debugMode) {
                    // Debug-only evaluation; produces no output
                    Objects.toString(originalTimestamp);
                    eventQueue.size();
                }
            }
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error in sendToAnalyticsProviders", e);
        }
    }
    
    public final void trackStandardEvent(String str, Map<String, Object> hashMap) {
        if (!trackingEnabled) return;
        try {
            // A null map is replaced by a new one; a non-null caller map is changed in place.
            Map<String, Object> params = hashMap != null ? hashMap : new HashMap<>();
            
            // Add timestamp
            if (!params.containsKey("timestamp")) {
                params.put("timestamp", System.currentTimeMillis());
            }
            
            sendToAnalyticsProviders(str, params);
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard event: ".concat(str), e);
        }
    }
    
    /**
     * Append common parameters to all events
     */
    public final void addCommonParams(String eventId, Map<String, Object> parameters) {
        // 1. Add device info
        if (deviceInfoProvider != null) {
            try {
                // Three specific events use getCachedDeviceInfo(); others use getDeviceInfo()
                Map deviceInfo;
                // These three event ids take the cached device info; all others fetch it fresh.
                if (eventId != null && !eventId.isEmpty() && 
                    ("ae7ceba7".equals(eventId) || "1ea8f9c4".equals(eventId) || "3205d189".equals(eventId))) {
                    deviceInfo = deviceInfoProvider.getCachedDeviceInfo();
                } else {
                    deviceInfo = deviceInfoProvider.getDeviceInfo();
                }
                
                if (!deviceInfo.isEmpty()) {
                    // Don't overwrite passed parameters, only fill in missing fields
                    for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {
                        // Device fields only fill gaps; keys the caller already set are kept.
                        if (!parameters.containsKey(entry.getKey())) {
                            parameters.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                }
            } catch (Throwable e) {
                TapADLogger.e("ObservabilityManager: addStandardDeviceInfo error", e);
            }
        }
        
        // 2. Generate/update session_id
        if (eventId != null && !eventId.isEmpty()) {
            Object sidObj = parameters.get("session_id");
            // A caller-supplied non-empty session_id is left as is and does not refresh the
            // session clock.
            if (sidObj == null || (sidObj instanceof String && ((String) sidObj).isEmpty())) {
                long now = System.currentTimeMillis();

                // Session ID logic (simplified: 30 min timeout)
                if (sessionId == null || (sessionStartTime > 0 && now - sessionStartTime > SESSION_TIMEOUT_MS)) {
                    // Session ID format: prefix + timestamp + random number
                    sessionId = "sess_" + now + "_" + Integer.toHexString((int)(Math.random() * 4096.0));
                    sessionStartTime = now;
                    if (context != null) {
                        // persist latest for cross-component consistency
                        storage.put("previous_session_id", sessionId, 2);
                    }
                }
                // Sliding timeout: every event without a session_id pushes the expiry forward.
                sessionStartTime = now; // Update last active time

                final String currentSession = sessionId;
                if (currentSession != null && !currentSession.isEmpty()) {
                    parameters.put("session_id", currentSession);
                }
            }
        }
    }

    // Add deeplink related tracking methods
    public final void trackDeeplinkClick(String request_id, String track_id, String deeplink_url) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(deeplink_url, "deeplink_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("4534d202", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_click", e);
        }
    }

    public final void trackDeeplinkSuccess(String request_id, String track_id, String deeplink_url) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(deeplink_url, "deeplink_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("efc49457", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_success", e);
        }
    }

    public final void trackDeeplinkFailed(String request_id, String track_id, String deeplink_url, String error_reason) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(deeplink_url, "deeplink_url")
                    .put(error_reason, "error_reason")
                    .putAll((Map) null);
            sendToAnalyticsProviders("e3e9b8bb", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_failed", e);
        }
    }

    public final void trackBiddingWin(String request_id, String track_id, AdType ad_type, long space_id, double win_price, Double expect_cost_price, String encrypted_price, String media_id) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(ad_type != null ? ad_type.name() : null, "ad_type")
                    .put(Long.valueOf(space_id), "space_id")
                    .put(Double.valueOf(win_price), "win_price")
                    .put(expect_cost_price, "expect_cost_price")
                    .put(encrypted_price, "encrypted_price")
                    .put(media_id, "media_id")
                    .putAll((Map) null);
            sendToAnalyticsProviders("208b52eb", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_win_notification", e);
        }
    }

    public final void trackBiddingLoss(String request_id, String track_id, AdType ad_type, long space_id, int loss_reason, String loss_reason_name, Double highest_loss_price, Integer adn_id, String req_uuid) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(ad_type != null ? ad_type.name() : null, "ad_type")
                    .put(Long.valueOf(space_id), "space_id")
                    .put(Integer.valueOf(loss_reason), "loss_reason")
                    .put(loss_reason_name, "loss_reason_name")
                    .put(highest_loss_price, "highest_loss_price")
                    .put(adn_id, "adn_id")
                    .put(req_uuid, "req_uuid")
                    .putAll((Map) null);
            sendToAnalyticsProviders("214921c6", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_loss_notification", e);
        }
    }
    
    // Miniprogram launch tracking methods
    public final void trackMiniprogramLaunchAttempt(String request_id, String track_id, String wx_app_id, String wx_mini_program_id, String wx_mini_program_path, String package_name, String launch_method) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put(wx_app_id, "wx_app_id")
                    .put(wx_mini_program_id, "wx_mini_program_id")
                    .put(wx_mini_program_path, "wx_mini_program_path")
                    .put(package_name, "package_name")
                    .put(launch_method, "launch_method")
                    .putAll((Map) null);
            sendToAnalyticsProviders("9247c3b4", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_attempt", e);
        }
    }
    
    public final void trackMiniprogramLaunchFailed(String request_id, String track_id, String error_reason, String fallback_action) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put(error_reason, "error_reason")
                    .put(fallback_action, "fallback_action")
                    .putAll((Map) null);
            sendToAnalyticsProviders("c2d39265", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_failed", e);
        }
    }
    
    // Add compliance view tracking methods
    public final void trackPrivacyPolicyClick(String request_id, String track_id, String policy_url) {
        if (!trackingEnabled) return;
        try {
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put(policy_url, "policy_url")
                    .put("compliance_view", "click_source")
                    .putAll((Map) null);
            sendToAnalyticsProviders("13296cb7", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking privacy_policy_click", e);
        }
    }
    
    public final void trackPermissionInfoClick(String request_id, String track_id, String permission_url) {
        if (!trackingEnabled) return;
        try {
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put("all", "permission_type")
                    .put(permission_url, "permission_url")
                    .put("compliance_view", "click_source")
                    .putAll((Map) null);
            sendToAnalyticsProviders("d209faff", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_info_click", e);
        }
    }
    
    public final void trackComplianceInfoShow(String request_id, String track_id, ArrayList show_items) {
        if (!trackingEnabled) return;
        try {
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put("bottom_bar", "compliance_type")
                    .put(show_items, "show_items")
                    .putAll((Map) null);
            sendToAnalyticsProviders("c8184bf5", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking compliance_info_show", e);
        }
    }
    
    // Permission tracking methods
    public final void trackPermissionRequest(String permission_type, String permission_name) {
        if (!trackingEnabled) return;
        try {
            TrackingBase permissionEventTracking = new TrackingBase()
                    .withRequestId((String) null)
                    .withTrackId(null)
                    .put(permission_type, "permission_type")
                    .put(permission_name, "permission_name")
                    .putAll((Map) null);
            sendToAnalyticsProviders("740edcbc", permissionEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_request", e);
        }
    }
    
    public final void trackPermissionResult(String request_id, String track_id, String permission_type, String permission_name, boolean granted, long request_duration, String user_action) {
        if (!trackingEnabled) return;
        try {
            TrackingBase permissionEventTracking = new TrackingBase()
                    .withRequestId(request_id)
                    .withTrackId(track_id)
                    .put(permission_type, "permission_type")
                    .put(permission_name, "permission_name")
                    .put(Boolean.valueOf(granted), "granted")
                    .put(Long.valueOf(request_duration), "request_duration")
                    .put(user_action, "user_action")
                    .putAll((Map) null);
            sendToAnalyticsProviders("0bafde34", permissionEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_result", e);
        }
    }
    
    public final void trackAppLaunch(String request_id, String track_id, String package_name) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tbLog = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(package_name, "package_name")
                    .putAll((Map) null);
            sendToAnalyticsProviders("0d212124", tbLog.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking app_launch", e);
        }
    }

    public final void trackLandingPageOpen(String request_id, String track_id, String landing_url) {
        if (!trackingEnabled) return;
        try {
                TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(landing_url, "landing_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("06df42fc", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_open", e);
        }
    }

    public final void trackLandingPageClose(long view_duration, String request_id, String track_id, String landing_url) {
        if (!trackingEnabled) return;
        try {
                TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(request_id, "request_id")
                    .put(track_id, "track_id")
                    .put(landing_url, "landing_url")
                    .put(Long.valueOf(view_duration), "view_duration")
                    .putAll((Map) null);
            sendToAnalyticsProviders("ee8f376e", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_close", e);
        }
    }

    public final void trackPopupShow(String str, String str2, String str3, String str4, String str5, boolean z) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new TrackingBase()
                    .put(str, "request_id")
                    .put(str2, "track_id")
                    .put(str3, "popup_type")
                    .put(str4, "popup_id")
                    .put("sdk", "popup_source")
                    .put(str5, "trigger_event")
                    .put(Boolean.FALSE, "is_system_dialog")
                    .put(Boolean.valueOf(z), "is_blocking")
                    .putAll((Map) null);
            sendToAnalyticsProviders("15967f45", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_show", e);
        }
    }

    public final void trackPopupAction(String str, String str2, String str3, String str4, String str6, String str7, String str8, Long l) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new TrackingBase()
                    .put(str, "request_id")
                    .put(str2, "track_id")
                    .put(str3, "popup_type")
                    .put(str4, "popup_id")
                    .put(str6, "action_type")
                    .put(str7, "button_text")
                    .put(str8, "decision")
                    .put(l, "time_since_show")
                    .putAll((Map) null);
            sendToAnalyticsProviders("99a956ae", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_action", e);
        }
    }

    public final void trackPopupDismiss(String str, String str2, String str3, String str4, String str5, Long l) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new TrackingBase()
                    .put(str, "request_id")
                    .put(str2, "track_id")
                    .put(str3, "popup_type")
                    .put(str4, "popup_id")
                    .put(str5, "dismiss_reason")
                    .put(l, "time_since_show")
                    .putAll((Map) null);
            sendToAnalyticsProviders("1d5f5ba1", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_dismiss", e);
        }
    }
}
