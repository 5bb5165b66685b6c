/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: what a dismissed
 * splash hands back; the stand-in has no splash-eye ad.
 */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public IATSplashEyeAd getAtSplashEyeAd() {
        return null;
    }
}
