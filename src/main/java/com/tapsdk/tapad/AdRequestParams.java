/*
 * Builds the parameter map for an ad request on top of the inherited params map, using fluent
 * setters that write into it. toParams checks that request_id, space_id, ad_type and timestamp are
 * present, then hands back the base class's map.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

public final class AdRequestParams extends TrackingBase {

    public final AdRequestParams setSpaceId(long spaceId) {
        params.put("space_id", spaceId);
        return this;
    }

    @Override
    public final TrackingBase setAdType(String adType) {
        super.setAdType(adType);
        return this;
    }

    @Override
    public final TrackingBase setRequestId(String requestId) {
        super.setRequestId(requestId);
        return this;
    }

    /**
     * Same effect as setRequestId, but it keeps the AdRequestParams return type, so a chain can
     * continue with setSpaceId.
     */
    public final AdRequestParams withRequestId(String requestId) {
        super.setRequestId(requestId);
        return this;
    }

    @Override
    public final TrackingBase setCallback(AdType adType) {
        super.setCallback(adType);
        return this;
    }

    public final AdRequestParams withCallback(AdType adType) {
        super.setCallback(adType);
        return this;
    }

    @Override
    public final TrackingBase setCustomParams(Map customParams) {
        // The map goes straight into params under custom_params and does not pass through the
        // superclass setter.
        params.put("custom_params", customParams);
        return this;
    }

    @Override
    public final HashMap toParams() {
        // No setter in this class writes timestamp, so it has to be supplied through TrackingBase
        // before this check runs.
        checkRequired("request_id",
                "space_id", "ad_type", "timestamp");

        return super.toParams();
    }

}
