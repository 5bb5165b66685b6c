/*
 * Wraps a platform-list callback so that a fetched list is logged and cached in
 * PayManager.platforms before the caller hears of it.
 */
package com.prirara.pay.flow;

import com.prirara.pay.core.callback.PlatformListCallback;
import com.prirara.pay.log.Logger;

import java.util.ArrayList;

class PlatformListWrapper implements PlatformListCallback {

  final PlatformListCallback callback;

  PlatformListWrapper(final PlatformListCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onSuccess(ArrayList<String> platforms) {
    Logger.info(PayManager.TAG, "[request pay platform success] " + platforms);
    // A null or empty list is not cached and is reported as failure -10101, so getPayPlatforms
    // fetches again on its next call.
    if (platforms != null && platforms.size() > 0) {
      PayManager.platforms = platforms;
      if (callback != null) {
        callback.onSuccess(platforms);
      }
    } else {
      if (callback != null) {
        callback.onFailed(-10101,
              "[pay platform is null] ");
      }
    }
  }

  @Override
  public void onFailed(int statusCode, String message) {
    Logger.error(PayManager.TAG, "[request pay platform failed] code=" + statusCode + ",msg=" + message);
    if (callback != null) {
      // The server's code is folded into the message, while the reported code is always -10101.
      callback.onFailed(-10101,
            "[request pay platform failed] code=" + statusCode + ",msg=" + message);
    }
  }
}
