/*
 * Reports a banner's exposure to its tracker at most once. Both visibility callbacks run the same
 * check and set the banner's exposureReported flag just before calling trackExposure, so a later
 * shown or visible event does nothing. The flag lives on the banner view, so every callback built
 * for the same banner shares it.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class BannerExposureCallback implements AvatarSurfaceView.VisibilityListener {
    public final NewRewardLandscapeBannerView banner;

    @Override
    public final void onViewShown() {
        NewRewardLandscapeBannerView bannerView = this.banner;
        if (!bannerView.exposureReported) {
            AdInfo adInfo = bannerView.adInfo;
            if (adInfo != null) {
                TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
                if (tapADTrackerObject != null && tapADTrackerObject.exposureTracker != null) {
                    // The flag is set only once a tracker exists. If adInfo or its tracker is
                    // still null, the flag stays false and a later event can still report.
                    bannerView.exposureReported = true;
                    bannerView.adInfo.tapADTrackerObject.exposureTracker.trackExposure(bannerView);
                }
            }
        }
    }

    @Override
    public final void onViewVisible() {
        NewRewardLandscapeBannerView bannerView = this.banner;
        if (!bannerView.exposureReported) {
            AdInfo adInfo = bannerView.adInfo;
            if (adInfo != null) {
                TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
                if (tapADTrackerObject != null && tapADTrackerObject.exposureTracker != null) {
                    bannerView.exposureReported = true;
                    bannerView.adInfo.tapADTrackerObject.exposureTracker.trackExposure(bannerView);
                }
            }
        }
    }

    public BannerExposureCallback(NewRewardLandscapeBannerView banner) {
        this.banner = banner;
    }
}
