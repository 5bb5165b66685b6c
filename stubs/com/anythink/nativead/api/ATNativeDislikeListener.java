/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a native ad's close.
 */
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo info);
}
