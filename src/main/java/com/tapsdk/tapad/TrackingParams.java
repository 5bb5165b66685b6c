/*
 * Fluent builder for visibility tracking parameters. The with methods and the overrides return
 * this instance. build first hands request_id, track_id, visibility_percent, visibility_duration
 * and timestamp to requireKeys, then delegates to the base build.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

public final class TrackingParams extends TrackingBase {
    public TrackingParams withFirstKey(String value) {
        super.setFirstKey(value);
        return this;
    }

    public TrackingParams withSecondKey(String value) {
        super.setSecondKey(value);
        return this;
    }

    @Override
    public TrackingBase setFirstKey(String value) {
        super.setFirstKey(value);
        return this;
    }

    @Override
    public TrackingBase setSecondKey(String value) {
        super.setSecondKey(value);
        return this;
    }

    @Override
    public HashMap build() {
        requireKeys("request_id", "track_id", "visibility_percent", "visibility_duration", "timestamp");
        return super.build();
    }
}
