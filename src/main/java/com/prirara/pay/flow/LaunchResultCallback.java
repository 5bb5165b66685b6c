package com.prirara.pay.flow;

import android.app.Activity;

import com.prirara.pay.core.callback.PayCallback;

/**
 * What a launcher reports: a started payment is confirmed by querying its order; the outcome is
 * broadcast and closes the pay screen. A launch failure goes to the step's callback.
 */
abstract class LaunchResultCallback implements PayCallback {

  final Activity activity;
  final PayResultCallback callback;

  LaunchResultCallback(Activity activity, PayResultCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onSuccess(String orderId) {
    // A launch only means the payment started; the order query decides success or failure.
    new OrderQuery(orderId, new OrderQuery.OrderQueryListener() {
      @Override
      public void onFailed(int statusCode, String message) {
        PayManager.sendPayFailed(activity, statusCode, message);
        activity.finish();
      }

      @Override
      public void onSuccess(String orderId) {
        PayManager.sendPaySuccess(activity, orderId);
        activity.finish();
      }
    }).startQuery(activity);
  }

  @Override
  public void onCancel() {
    // A cancel is broadcast and closes the screen, like a query outcome.
    PayManager.sendPayCancel(activity);
    activity.finish();
  }

  @Override
  public void onFailed(int code, String message) {
    // A launch failure neither broadcasts nor closes the screen here. The step's callback decides,
    // and with no callback the failure is dropped.
    if (callback != null) {
      callback.onFailed(code, message);
    }
  }
}
