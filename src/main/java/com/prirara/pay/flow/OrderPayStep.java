/*
 * Step used by payOrderByChannelB: with an order id it launches OrderPayLauncher for the payment
 * platform and that id, and it forwards a failed order to the caller unchanged.
 */
package com.prirara.pay.flow;

import android.app.Activity;

import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.flow.order.OrderPayLauncher;

class OrderPayStep implements OrderCallback {

  final Activity activity;
  final PayParams params;
  final PayResultCallback callback;

  OrderPayStep(final Activity activity,
        final PayParams params,
        final PayResultCallback callback) {
    this.activity = activity;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void onSuccess(String orderId) {
    // OrderPayCallback receives this step, whose fields carry the caller callback onward.
    OrderPayLauncher.start(activity, params.payPlatform,
          orderId, new OrderPayCallback(this));
  }

  @Override
  public void onFailed(int code, String message) {
    if (callback != null) {
      callback.onFailed(code, message);
    }
  }
}
