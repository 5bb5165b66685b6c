/*
 * Receives the platform names the pay server lists, or a failure code and message.
 */
package com.prirara.pay.core.callback;

import java.util.ArrayList;

public interface PlatformListCallback {

  void onSuccess(ArrayList<String> platforms);

  void onFailed(int code, String message);
}
