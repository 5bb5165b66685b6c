/*
 * Step used by PayManager.payOrder: with an order id it starts ChannelPayLauncher, handing itself
 * to PlatformPayCallback, and it forwards an order failure to the caller unchanged.
 */
package com.prirara.pay.flow;

import android.app.Activity;

import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.flow.channel.ChannelPayLauncher;

class PlatformPayStep implements OrderCallback {

  final Activity activity;
  final PayResultCallback callback;

  PlatformPayStep(final Activity activity, final PayResultCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onSuccess(String orderId) {
    // Unlike the other steps, this one holds no PayParams; only the activity and the order id are
    // passed on.
    ChannelPayLauncher.start(activity, orderId, new
          PlatformPayCallback(this));
  }

  @Override
  public void onFailed(int code, String message) {
    if (callback != null) {
      callback.onFailed(code, message);
    }
  }
}
