/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: what it tells of a
 * shown ad. The stand-in serves every ad from one network.
 */
package com.anythink.core.api;

import java.util.UUID;

public class ATAdInfo {
    private final String placementId;
    private final String showId = UUID.randomUUID().toString();

    ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * This stub always gives 15, while the SDK gives the id of the network that served the ad.
     */
    public int getNetworkFirmId() {
        return 15;
    }

    public String getNetworkPlacementId() {
        return "net-" + placementId;
    }

    public String getAdsourceId() {
        return "src-" + placementId;
    }

    public String getShowId() {
        return showId;
    }

    public boolean isHeaderBiddingAdsource() {
        return false;
    }

    public double getEcpm() {
        return 10.0;
    }

    public Double getPublisherRevenue() {
        return 0.01;
    }

    public String getCurrency() {
        return "CNY";
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId='" + placementId + "', showId='" + showId + "'}";
    }
}
