/*
 * Second stage of a pay flow: once an order id exists it starts a channel query for that order
 * through ChannelQueryLauncher, and any failure goes to the caller's PayResultCallback unchanged.
 */
package com.prirara.pay.flow;

import android.app.Activity;

import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.flow.query.ChannelQueryLauncher;

class ChannelPayStep implements OrderCallback {

  final Activity activity;
  final PayParams params;
  final PayResultCallback callback;

  ChannelPayStep(final Activity activity, final PayParams params,
        final PayResultCallback callback) {
    this.activity = activity;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void onSuccess(String orderId) {
    // ChannelPayCallback receives this step, whose package-private fields carry the activity,
    // params and caller callback onward.
    ChannelQueryLauncher.start(activity,
          params, orderId, new ChannelPayCallback(this));
  }

  @Override
  public void onFailed(int code, String message) {
    // With a null callback the failure is dropped without any report.
    if (callback != null) {
      callback.onFailed(code, message);
    }
  }
}
