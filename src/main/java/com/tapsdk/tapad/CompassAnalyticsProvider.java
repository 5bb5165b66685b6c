package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link AnalyticsTracker} implementation backed by Compass SDK.
 * <p>Wraps the Compass singleton. Initialization with install ID happens at construction time
 * if Compass is not yet initialized.
 */
public final class CompassAnalyticsProvider implements AnalyticsTracker {

    // Compass product ID for TapAD SDK events
    public final String productId = "YOUR_COMPASS_PRODUCT_ID";
    public final Compass compass;
    public final Context context;
    public final String appId;
    public final Set<String> allowedEvents;
    public final int sampleRate;
    public final DeviceInfoCollector deviceInfoCollector;


    /**
     * Creates a new CompassAnalyticsProvider.
     *
     * @param context       Application context
     * @param appId         Application ID
     * @param allowedEvents List of allowed event names, or null/empty to allow all
     * @param sampleRate    Sampling rate; defaults to 1 if <= 0
     * @param forceEnable   Unused
     */
    public CompassAnalyticsProvider(
            Context context,
            String appId,
            List<String> allowedEvents,
            int sampleRate,
            boolean forceEnable) {

        // Keeps the application context so a passed Activity is not held for the provider's
        // lifetime.
        this.context = context.getApplicationContext();
        this.compass = CompassProvider.get();
        this.appId = appId;

        // Initialize allowed events set
        if (allowedEvents == null || allowedEvents.isEmpty()) {
            // An empty set means every event is allowed, so null and an empty list behave the
            // same.
            this.allowedEvents = Collections.emptySet();
        } else {
            this.allowedEvents = Collections.unmodifiableSet(new HashSet<String>(allowedEvents));
        }

        // Zero or negative rates are stored as 1, e.g. -5 becomes 1.
        this.sampleRate = sampleRate <= 0 ? 1 : sampleRate;

        this.deviceInfoCollector = new DeviceInfoCollector(this.context);

        // Attempt to initialize with device installation ID
        initWithInstallId();
    }

    /**
     * Attempts to initialize Compass with device installation ID if not already initialized.
     * <p>Collects install ID, attaches it to a CrashSegment and sends it.
     */
    public void initWithInstallId() {
        // Runs only once; later constructions reuse the already initialized Compass.
        if (compass.isInitialized()) {
            return;
        }

        // Collect install ID for session tracking
        Context collectorContext = deviceInfoCollector.context;
        String installId;
        // With no context the install ID falls back to an empty string rather than failing.
        if (collectorContext == null) {
            installId = "";
        } else {
            // Double-checked creation so concurrent callers share one InstallIdProvider.
            if (InstallIdProvider.instance == null) {
                synchronized (InstallIdProvider.class) {
                    if (InstallIdProvider.instance == null) {
                        InstallIdProvider.instance = new InstallIdProvider(collectorContext);
                    }
                }
            }
            installId = InstallIdProvider.instance.getInstallId();
        }

        // Any failure while building or sending is logged and swallowed so construction never
        // throws.
        try {
            // Initialize with installId and send CrashSegment
            CrashSegment segment = buildCrashSegment();
            segment.installIdType = 1;
            segment.installId = installId;
            compass.send(segment);
            compass.isInitialized();
        } catch (Throwable e) {
            TapADLogger.e("CompassAnalyticsProvider: Failed to initialize with installId", e);
        }
    }

    /**
     * Builds a CrashSegment with collected device events.
     *
     * @return CrashSegment ready for Compass.send()
     */
    public com.tapsdk.tapad.CrashSegment buildCrashSegment() {
        Map<String, String> deviceEvents = new HashMap<String, String>();
        // Collection errors are caught here so a segment is still built with minimal fallback
        // fields.
        try {
            DeviceInfoCollector collector = deviceInfoCollector;
            Map<String, String> collected = collector.collect();
            deviceEvents.putAll(collected);
        } catch (Throwable e) {
            TapADLogger.e("CompassAnalyticsProvider: Failed to collect device info for crash segments", e);
            // Fallback values when device info collection fails
            deviceEvents.put("sdk_version", "4.2.3.3");
            deviceEvents.put("app_package", context.getPackageName());
        }

        // Create CrashSegment with product ID and app ID
        CrashSegment segment = new CrashSegment(context, productId, appId).withDefaults();

        segment.debugEnabled = false;
        synchronized (segment) {
        }
        segment.freezeDetectionEnabled = true;

        // Apply sampling rate
        segment.sampleRate = sampleRate;

        // Add device events for crash context
        segment.segments = deviceEvents;

        segment.crashDetectionEnabled = true;

        return segment;
    }

    @Override
    public void trackEvent(String name, Map<String, Object> params) {
        // Null or empty names are dropped before any Compass access.
        if (name == null || name.isEmpty()) {
            return;
        }

        try {
            // Guard: Only track if Compass is initialized
            if (!compass.isInitialized()) {
                return;
            }

            // Guard: Check whitelist
            if (!allowedEvents.isEmpty() && !allowedEvents.contains(name)) {
                return;
            }

            Compass compass = this.compass;
            if (!compass.isInitialized()) {
                throw new IllegalStateException("Compass.init must be called before accessing events");
            }
            EventHub.Tracker lock = compass.core.events;
            // Tracking is serialized on the shared event tracker.
            synchronized (lock) {
                lock.track(name, params);
            }
        } catch (Throwable e) {
            TapADLogger.e("CompassAnalyticsProvider: trackEvent error", e);
        }
    }

}
