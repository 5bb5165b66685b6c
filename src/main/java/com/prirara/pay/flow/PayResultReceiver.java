/*
 * Receives the pay result broadcasts and forwards the three known event types to the current
 * callback. The callback is cleared before it is called, so a later broadcast for the same payment
 * is dropped.
 */
package com.prirara.pay.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the pay flow's result broadcast to the callback of the payment under way, once.
 */
class PayResultReceiver extends BroadcastReceiver {

  private PayResultCallback callback;

  void setCallback(PayResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Copied to a local so that the field can be cleared before the call while the callback still
    // runs.
    PayResultCallback target = callback;
    if (target == null) {
      return;
    }
    String type = intent.getStringExtra("event_type");
    if ("pay_success".equals(type)) {
      callback = null;
      target.onSuccess(intent.getStringExtra("extra_content"));
    } else if ("pay_failed".equals(type)) {
      callback = null;
      // A failure sent without a code is reported as -1.
      target.onFailed(intent.getIntExtra("extra_code", -1), intent.getStringExtra("extra_msg"));
    } else if ("pay_cancel".equals(type)) {
      callback = null;
      target.onCancel();
    }
  }
}
