/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a splash-eye ad.
 */
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
    void destroy();
}
