/*
 * Builds analytics event maps for ad display, clicks, closes, deeplinks, bidding, compliance
 * views, permissions, landing pages and popups, and hands each one to sendToAnalyticsProviders
 * under a fixed hex event id. That method enriches the map through addCommonParams with device
 * info and a session id, then normalises the timestamp. It then either delivers the map to every
 * registered AnalyticsTracker or, while providersReady is false or no provider is registered,
 * queues a copy in eventQueue. adTimings links calls by request id: trackAdRequest or the shown
 * methods create the entry, the shown methods record lastShownAt, and trackUserClick reads it for
 * time_to_click. Every public track method returns at once when trackingEnabled is false and logs
 * exceptions instead of throwing them.
 */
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
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object.
     */
    public static volatile ObservabilityManager instance;
    /**
     * Only read here. When it is null, download ads report has_cached_apk as false and the session
     * id is not persisted.
     */
    public Context context;
    /**
     * Created lazily by addCommonParams and replaced after the idle timeout; volatile so other
     * threads see the newest id.
     */
    public volatile String sessionId;
    /**
     * Checked first by every track method and by sendToAnalyticsProviders; false drops events
     * outright, including ones that would otherwise be queued.
     */
    public boolean trackingEnabled = true;
    public boolean debugMode = false;
    /**
     * Used here only to persist the latest session id under previous_session_id.
     */
    public final SettingsStore storage = SettingsStore.getInstance();
    /**
     * Idle gap after which a new session id is generated, measured from the last event that was
     * given a session id.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L; // 30 minutes
    /**
     * Despite its name, it is refreshed on every event that is given a session id, so it holds the
     * last activity time; it is 0 before the first session.
     */
    public long sessionStartTime = 0;

    /**
     * Keyed by request id, or in trackAdShown by the trace id from trackBackData; each entry holds
     * creation and last-shown times.
     */
    public final ConcurrentHashMap<String, AdTimingState> adTimings = new ConcurrentHashMap<>();

    /**
     * When null, addCommonParams adds no device fields.
     */
    public DeviceInfoCollector deviceInfoProvider;

    // Generic analytics provider registry
    public final ArrayList<AnalyticsTracker> analyticsProviders = new ArrayList<>();
    
    // Event queue for buffering before providers are ready
    public static final class QueuedEvent {
        public final String name;
        public final Map<String, Object> params;
        public final long timestamp;
        
        /**
         * params receives a shallow copy of the enriched map, made by sendToAnalyticsProviders.
         */
        public QueuedEvent(String name, HashMap<String, Object> params, long timestamp) {
            this.name = name;
            this.params = params;
            this.timestamp = timestamp;
        }
    }
    /**
     * Unbounded concurrent queue; each entry keeps the event id, its enriched parameters and the
     * time it was queued.
     */
    public final ConcurrentLinkedQueue<QueuedEvent> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Direct delivery needs this to be true and at least one registered provider; otherwise events
     * are queued.
     */
    public volatile boolean providersReady = false;
    
    public static final class AdTimingState {
        /**
         * Set at construction, so time_to_show is measured from whichever call first created the
         * entry, trackAdRequest or a shown method.
         */
        public final long createdAt = System.currentTimeMillis();
        /**
         * A value of 0 means the ad was never shown, and trackUserClick then reports time_to_click
         * as 0.
         */
        public long lastShownAt; // set at ad_shown time (for time_to_click from show)
    }

    /**
     * Get singleton instance
     * @return ObservabilityManager instance
     */
    public static ObservabilityManager getInstance() {
        // Double-checked locking: the unsynchronised read avoids the lock after creation, and the
        // second check inside stops two racing threads from creating two instances.
        if (instance == null) {
            synchronized (ObservabilityManager.class) {
                if (instance == null) {
                    instance = new ObservabilityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the timing entry for requestId and sends the request event. Because put replaces, a
     * repeated id resets time_to_show. A null or empty id still sends the event but records no
     * timing.
     */
    public final void trackAdRequest(String requestId, long spaceId, AdType adType, HashMap customParams) {
        if (!trackingEnabled) return;
        try {
            if (requestId != null && !requestId.isEmpty()) {
                AdTimingState s = new AdTimingState();
                adTimings.put(requestId, s);
            }
            AdRequestEvent tracking = new AdRequestEvent()
                    .setRequestId(requestId)
                    .setSpaceId(spaceId)
                    .setAdType(adType);
            tracking.params.put("ad_count", 1);  // Always 1
            // customParams is nested as a single value, not merged, so its keys stay under
            // custom_params.
            tracking.params.put("custom_params", customParams);
            sendToAnalyticsProviders("28d85dfe", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_request", e);
        }
    }

    public final void trackAdShownWithTimer(String requestId, String trackId, AdType adType, long spaceId, HashMap extraParams) {
        if (!trackingEnabled) return;
        try {
            long now = System.currentTimeMillis();
            // Records the show time, creating the entry if no request was tracked, and sends the
            // same event id as trackAdShown but with no time_to_show. A null or empty id records
            // nothing, since no method here stores an entry under an empty key.
            AdTimingState s = requestId != null ? adTimings.get(requestId) : null;
            if (s == null && requestId != null && !requestId.isEmpty()) {
                s = new AdTimingState();
                adTimings.put(requestId, s);
            }
            if (s != null) {
                s.lastShownAt = now;
            }
            sendToAnalyticsProviders("43218a30", new AdShownEvent()
                    .setRequestId(requestId)
                .setTrackId(trackId)
                .setAdType(adType)
                    .setSpaceId(spaceId)
                    .putAll(extraParams)
                    .build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    // Ad_shown tracking with metadata taken from the AdInfo
    public final void trackAdShown(AdType adType, AdInfo adInfo, HashMap extraParams) {
        if (!trackingEnabled) return;
        // A null adInfo sends nothing.
        if (adInfo == null) return;
        try {
            // Without trackBackData the trace id is empty, so no timing entry is found or created
            // and time_to_show stays 0.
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

            // Example: a request tracked at 1000 and shown at 1800 gives time_to_show 800. An
            // entry created just now gives about 0.
            long timeToShow = 0L;
            if (state != null) {
                timeToShow = now - state.createdAt;
                state.lastShownAt = now;
            }

            AdShownEvent tracking = new AdShownEvent()
                    .setRequestId(traceId)
                .setTrackId(innerTrackId)
                .setAdType(adType)
                .setSpaceId(spaceId);
                // Always present, and 0 when no timing entry exists.
                tracking.params.put("time_to_show", timeToShow);
            tracking.params.put("bid_price", adInfo.bidPrice);
            // mina_id is included only when it is positive.
            if (adInfo.minaId > 0) {
                tracking.params.put("mina_id", adInfo.minaId);
            }

            // A null extraParams throws here; the outer catch logs it and no event is sent.
            // render_type is copied only when it is a String, and the putAll that follows still
            // receives the full extraParams.
            if (extraParams.containsKey("render_type")) {
                Object renderObj = extraParams.get("render_type");
                if (renderObj instanceof String) {
                    tracking.params.put("render_type", (String) renderObj);
                }
            }

            tracking.putAll(extraParams);
            // Stays null, so the field is omitted, unless the ad has a download URL and
            // AdInfoHelper treats it as a download ad. A missing context or a failed inspection
            // reports false.
            Boolean hasCachedApk = null;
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
                // put takes the value first and the key second, as in the other builders in this
                // class.
                tracking.put(hasCachedApk, "has_cached_apk");
            }

            sendToAnalyticsProviders("43218a30", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard ad_shown", e);
        }
    }

    public final void trackExposureValid(String requestId, String trackId, int visibilityPercent, long visibilityDuration, HashMap extraParams) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new ExposureValidEvent()
                    .setRequestId(requestId)
                    .setTrackId(trackId);
            // visibilityPercent is boxed as given; no range check is made here.
            tracking.params.put("visibility_percent", Integer.valueOf(visibilityPercent));
            tracking.params.put("visibility_duration", visibilityDuration);
            sendToAnalyticsProviders("7a35dbeb", tracking.putAll(extraParams).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard exposure_valid", e);
        }
    }

    public final void trackUserClick(String requestId, String trackId, AdType adType, HashMap extraParams) {
        if (!trackingEnabled) return;
        try {
            // time_to_click is the interval since the ad was shown
            AdTimingState s = requestId != null ? adTimings.get(requestId) : null;
            // Stays 0 when the id is unknown or the ad was never shown, so 0 means no show time
            // rather than an instant click.
            long timeToClick = 0;
            if (s != null && s.lastShownAt > 0) {
                timeToClick = System.currentTimeMillis() - s.lastShownAt;
            }
            
            // Add time_to_click to properties
            Map<String, Object> extendedProperties = new HashMap<>(extraParams);
            // Keep a supplied value only if it is a number of at most one hour
            Object suppliedTimeToClick = extendedProperties.get("time_to_click");
            // Example: a supplied 5000 is kept, while a supplied 7200000 or the string "5000" is
            // replaced by the computed interval.
            if (!(suppliedTimeToClick instanceof Number) || ((Number) suppliedTimeToClick).longValue() > 3600_000L) {
                extendedProperties.put("time_to_click", timeToClick);
            }
            
            TrackingBase tracking = new UserClickEvent()
                    .setRequestId(requestId)
                    .setTrackId(trackId)
                    .setAdType(adType)
                    .putAll(extendedProperties);
            sendToAnalyticsProviders("b0b1c4bd", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_click", e);
        }
    }

    public final void trackUserClose(String requestId, String trackId, AdType adType, String closeType, String closeReason, HashMap extraParams) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new UserCloseEvent()
                    .setRequestId(requestId)
                    .setTrackId(trackId)
                    .setAdType(adType);
            // The close type and reason are set directly, then extraParams are merged.
            tracking.params.put("close_type", closeType);
            tracking.params.put("close_reason", closeReason);
            sendToAnalyticsProviders("58cd087a", tracking.putAll(extraParams).build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard user_close", e);
        }
    }

    public final void trackExposureOrigin(String requestId, String trackId, HashMap extraParams) {
        if (!trackingEnabled) return;
        try {
            // Uses a plain TrackingBase rather than a typed event, so only request_id, track_id
            // and the extras are set.
            TrackingBase tracking = new TrackingBase().put(requestId, "request_id").put(trackId, "track_id").putAll(extraParams);
            sendToAnalyticsProviders("4d235817", tracking.build());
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
            // Captured before enrichment. When the caller gave none, a timestamp supplied by the
            // device info is used instead.
            Object originalTimestamp = parameters.get("timestamp");
            addCommonParams(eventId, parameters);
            Object timestampObj = originalTimestamp != null ? originalTimestamp : parameters.get("timestamp");
            Long timestamp;
            // Example: 12345 or "12345" becomes the long 12345; "abc", null, 0 or a negative value
            // is replaced by the current time.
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
            // This writes into the caller's map, so the map must be mutable. An immutable map
            // throws here or during the session step; the exception is logged and the event is
            // neither sent nor queued.
            parameters.put("timestamp", timestamp == null || timestamp.longValue() <= 0L ? Long.valueOf(System.currentTimeMillis()) : timestamp);
            if (providersReady && !analyticsProviders.isEmpty()) {
                // Every provider receives the same map instance. A failing provider is logged and
                // the rest still receive the event.
                for (AnalyticsTracker provider : analyticsProviders) {
                    try {
                        provider.trackEvent(eventId, parameters);
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error sending event to analytics provider", e);
                    }
                }
            } else {
                // A shallow copy taken after enrichment, so the queued event already carries
                // device info, the session id and the timestamp.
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
    
    public final void trackStandardEvent(String eventId, Map<String, Object> eventParams) {
        if (!trackingEnabled) return;
        try {
            // A null map is replaced by a new one. A non-null map is modified in place and must be
            // mutable.
            Map<String, Object> params = eventParams != null ? eventParams : new HashMap<>();
            
            // Add timestamp
            if (!params.containsKey("timestamp")) {
                params.put("timestamp", System.currentTimeMillis());
            }
            
            sendToAnalyticsProviders(eventId, params);
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking standard event: ".concat(eventId), e);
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
                if (eventId != null && !eventId.isEmpty() && 
                    ("ae7ceba7".equals(eventId) || "1ea8f9c4".equals(eventId) || "3205d189".equals(eventId))) {
                    deviceInfo = deviceInfoProvider.getCachedDeviceInfo();
                } else {
                    deviceInfo = deviceInfoProvider.getDeviceInfo();
                }
                
                // A null map from the provider throws; the Throwable catch logs it, and the
                // session step still runs.
                if (!deviceInfo.isEmpty()) {
                    // Don't overwrite passed parameters, only fill in missing fields
                    for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {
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
            // Only a missing or empty session_id is filled. A non-empty caller value is left alone
            // and does not refresh the session clock.
            Object sidObj = parameters.get("session_id");
            if (sidObj == null || (sidObj instanceof String && ((String) sidObj).isEmpty())) {
                // Example: with last activity at t, an event at t plus 31 minutes exceeds 1800000
                // ms and gets a new id. An event at t plus 29 minutes keeps the id and moves the
                // clock to now, so steady traffic keeps one session.
                long now = System.currentTimeMillis();

                // Session ID logic (simplified: 30 min timeout)
                if (sessionId == null || (sessionStartTime > 0 && now - sessionStartTime > SESSION_TIMEOUT_MS)) {
                    // Session ID format: prefix + timestamp + random number
                    sessionId = "sess_" + now + "_" + Integer.toHexString((int)(Math.random() * 4096.0));
                    sessionStartTime = now;
                    // With a null context the id is still used in memory but not persisted.
                    if (context != null) {
                        // persist latest for cross-component consistency
                        storage.put("previous_session_id", sessionId, 2);
                    }
                }
                sessionStartTime = now; // Update last active time

                // Read once into a local, because another thread may replace the volatile
                // sessionId between the check and the put.
                final String currentSession = sessionId;
                if (currentSession != null && !currentSession.isEmpty()) {
                    parameters.put("session_id", currentSession);
                }
            }
        }
    }

    // Add deeplink related tracking methods
    public final void trackDeeplinkClick(String requestId, String trackId, String deeplinkUrl) {
        if (!trackingEnabled) return;
        try {
            // A flat map of request_id, track_id and deeplink_url, with the value passed before
            // the key.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(deeplinkUrl, "deeplink_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("4534d202", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_click", e);
        }
    }

    public final void trackDeeplinkSuccess(String requestId, String trackId, String deeplinkUrl) {
        if (!trackingEnabled) return;
        try {
            // Same fields as the click event, sent under its own event id.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(deeplinkUrl, "deeplink_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("efc49457", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_success", e);
        }
    }

    public final void trackDeeplinkFailed(String requestId, String trackId, String deeplinkUrl, String errorReason) {
        if (!trackingEnabled) return;
        try {
            // Adds error_reason to the deeplink fields.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(deeplinkUrl, "deeplink_url")
                    .put(errorReason, "error_reason")
                    .putAll((Map) null);
            sendToAnalyticsProviders("e3e9b8bb", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking deeplink_failed", e);
        }
    }

    public final void trackBiddingWin(String requestId, String trackId, AdType adType, long spaceId, double winPrice, Double expectCostPrice, String encryptedPrice, String mediaId) {
        if (!trackingEnabled) return;
        try {
            // adType is sent by enum name, or null when absent. spaceId and winPrice are always
            // present, while the boxed expectCostPrice may be null.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(adType != null ? adType.name() : null, "ad_type")
                    .put(Long.valueOf(spaceId), "space_id")
                    .put(Double.valueOf(winPrice), "win_price")
                    .put(expectCostPrice, "expect_cost_price")
                    .put(encryptedPrice, "encrypted_price")
                    .put(mediaId, "media_id")
                    .putAll((Map) null);
            sendToAnalyticsProviders("208b52eb", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_win_notification", e);
        }
    }

    public final void trackBiddingLoss(String requestId, String trackId, AdType adType, long spaceId, int lossReason, String lossReasonName, Double highestLossPrice, Integer adnId, String reqUuid) {
        if (!trackingEnabled) return;
        try {
            // lossReason is sent as its integer code next to lossReasonName. highestLossPrice and
            // adnId are boxed and may be null.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(adType != null ? adType.name() : null, "ad_type")
                    .put(Long.valueOf(spaceId), "space_id")
                    .put(Integer.valueOf(lossReason), "loss_reason")
                    .put(lossReasonName, "loss_reason_name")
                    .put(highestLossPrice, "highest_loss_price")
                    .put(adnId, "adn_id")
                    .put(reqUuid, "req_uuid")
                    .putAll((Map) null);
            sendToAnalyticsProviders("214921c6", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking bidding_loss_notification", e);
        }
    }
    
    // Miniprogram launch tracking methods
    public final void trackMiniprogramLaunchAttempt(String requestId, String trackId, String wxAppId, String wxMiniProgramId, String wxMiniProgramPath, String packageName, String launchMethod) {
        if (!trackingEnabled) return;
        try {
            // Carries the mini program identifiers, package name and launch method exactly as
            // passed; nothing is checked here.
            TrackingBase tracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put(wxAppId, "wx_app_id")
                    .put(wxMiniProgramId, "wx_mini_program_id")
                    .put(wxMiniProgramPath, "wx_mini_program_path")
                    .put(packageName, "package_name")
                    .put(launchMethod, "launch_method")
                    .putAll((Map) null);
            sendToAnalyticsProviders("9247c3b4", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_attempt", e);
        }
    }
    
    public final void trackMiniprogramLaunchFailed(String requestId, String trackId, String errorReason, String fallbackAction) {
        if (!trackingEnabled) return;
        try {
            // Records errorReason and fallbackAction as passed, next to the ids.
            TrackingBase tracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put(errorReason, "error_reason")
                    .put(fallbackAction, "fallback_action")
                    .putAll((Map) null);
            sendToAnalyticsProviders("c2d39265", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_failed", e);
        }
    }
    
    // Add compliance view tracking methods
    public final void trackPrivacyPolicyClick(String requestId, String trackId, String policyUrl) {
        if (!trackingEnabled) return;
        try {
            // click_source is fixed to compliance_view, the same value the permission info click
            // uses.
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put(policyUrl, "policy_url")
                    .put("compliance_view", "click_source")
                    .putAll((Map) null);
            sendToAnalyticsProviders("13296cb7", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking privacy_policy_click", e);
        }
    }
    
    public final void trackPermissionInfoClick(String requestId, String trackId, String permissionUrl) {
        if (!trackingEnabled) return;
        try {
            // permission_type is always all here, unlike trackPermissionRequest, which takes it
            // from the caller.
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put("all", "permission_type")
                    .put(permissionUrl, "permission_url")
                    .put("compliance_view", "click_source")
                    .putAll((Map) null);
            sendToAnalyticsProviders("d209faff", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_info_click", e);
        }
    }
    
    public final void trackComplianceInfoShow(String requestId, String trackId, ArrayList showItems) {
        if (!trackingEnabled) return;
        try {
            // compliance_type is fixed to bottom_bar, and showItems is stored as the list object
            // itself.
            TrackingBase complianceEventTracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put("bottom_bar", "compliance_type")
                    .put(showItems, "show_items")
                    .putAll((Map) null);
            sendToAnalyticsProviders("c8184bf5", complianceEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking compliance_info_show", e);
        }
    }
    
    // Permission tracking methods
    public final void trackPermissionRequest(String permissionType, String permissionName) {
        if (!trackingEnabled) return;
        try {
            // Request and track ids are passed as null, so only the permission type and name vary.
            TrackingBase permissionEventTracking = new TrackingBase()
                    .withRequestId((String) null)
                    .withTrackId(null)
                    .put(permissionType, "permission_type")
                    .put(permissionName, "permission_name")
                    .putAll((Map) null);
            sendToAnalyticsProviders("740edcbc", permissionEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_request", e);
        }
    }
    
    public final void trackPermissionResult(String requestId, String trackId, String permissionType, String permissionName, boolean granted, long requestDuration, String userAction) {
        if (!trackingEnabled) return;
        try {
            // granted and requestDuration are boxed and sent without any unit conversion.
            TrackingBase permissionEventTracking = new TrackingBase()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .put(permissionType, "permission_type")
                    .put(permissionName, "permission_name")
                    .put(Boolean.valueOf(granted), "granted")
                    .put(Long.valueOf(requestDuration), "request_duration")
                    .put(userAction, "user_action")
                    .putAll((Map) null);
            sendToAnalyticsProviders("0bafde34", permissionEventTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking permission_result", e);
        }
    }
    
    public final void trackAppLaunch(String requestId, String trackId, String packageName) {
        if (!trackingEnabled) return;
        try {
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(packageName, "package_name")
                    .putAll((Map) null);
            sendToAnalyticsProviders("0d212124", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking app_launch", e);
        }
    }

    public final void trackLandingPageOpen(String requestId, String trackId, String landingUrl) {
        if (!trackingEnabled) return;
        try {
            TrackingBase landingPageOpenTracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(landingUrl, "landing_url")
                    .putAll((Map) null);
            sendToAnalyticsProviders("06df42fc", landingPageOpenTracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_open", e);
        }
    }

    public final void trackLandingPageClose(long viewDuration, String requestId, String trackId, String landingUrl) {
        if (!trackingEnabled) return;
        try {
            // viewDuration comes first in the signature but is stored under view_duration after
            // the URL.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(landingUrl, "landing_url")
                    .put(Long.valueOf(viewDuration), "view_duration")
                    .putAll((Map) null);
            sendToAnalyticsProviders("ee8f376e", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking landing_page_close", e);
        }
    }

    public final void trackPopupShow(String requestId, String trackId, String popupType, String popupId, String triggerEvent, boolean isBlocking) {
        if (!trackingEnabled) return;
        try {
            // popup_source is always sdk and is_system_dialog is always false; only the caller's
            // fields vary.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(popupType, "popup_type")
                    .put(popupId, "popup_id")
                    .put("sdk", "popup_source")
                    .put(triggerEvent, "trigger_event")
                    .put(Boolean.FALSE, "is_system_dialog")
                    .put(Boolean.valueOf(isBlocking), "is_blocking")
                    .putAll((Map) null);
            sendToAnalyticsProviders("15967f45", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_show", e);
        }
    }

    public final void trackPopupAction(String requestId, String trackId, String popupType, String popupId, String actionType, String buttonText, String decision, Long timeSinceShow) {
        if (!trackingEnabled) return;
        try {
            // timeSinceShow is a boxed Long that may be null.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(popupType, "popup_type")
                    .put(popupId, "popup_id")
                    .put(actionType, "action_type")
                    .put(buttonText, "button_text")
                    .put(decision, "decision")
                    .put(timeSinceShow, "time_since_show")
                    .putAll((Map) null);
            sendToAnalyticsProviders("99a956ae", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_action", e);
        }
    }

    public final void trackPopupDismiss(String requestId, String trackId, String popupType, String popupId, String dismissReason, Long timeSinceShow) {
        if (!trackingEnabled) return;
        try {
            // Like the action event, timeSinceShow may be null, and dismissReason is sent as
            // given.
            TrackingBase tracking = new TrackingBase()
                    .put(requestId, "request_id")
                    .put(trackId, "track_id")
                    .put(popupType, "popup_type")
                    .put(popupId, "popup_id")
                    .put(dismissReason, "dismiss_reason")
                    .put(timeSinceShow, "time_since_show")
                    .putAll((Map) null);
            sendToAnalyticsProviders("1d5f5ba1", tracking.build());
        } catch (Exception e) {
            TapADLogger.e("ObservabilityManager: Error tracking popup_dismiss", e);
        }
    }
}
