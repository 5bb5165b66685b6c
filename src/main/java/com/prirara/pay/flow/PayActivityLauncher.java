/*
 * Runnable that PayManager.startPayActivity posts to the UI thread; it opens MagicPayActivity with
 * the payment details and the allowed platforms.
 */
package com.prirara.pay.flow;

import android.app.Activity;
import android.content.Intent;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.model.PayInfo;

import java.util.ArrayList;

class PayActivityLauncher implements Runnable {

  final PayResultCallback callback;
  final PayInfo payInfo;
  final Activity activity;
  final ArrayList<String> platforms;

  PayActivityLauncher(final PayResultCallback callback,
        final PayInfo payInfo,
        final Activity activity,
        final ArrayList<String> platforms) {
    this.callback = callback;
    this.payInfo = payInfo;
    this.activity = activity;
    this.platforms = platforms;
  }

  @Override
  public void run() {
    // Points the registered receiver at this caller's callback; if register never created a
    // receiver, no callback is attached.
    if (PayManager.receiver != null) {
      PayManager.receiver.setCallback(callback);
    }
    PayParams params = new PayParams(payInfo);
    Intent intent = new Intent(activity, MagicPayActivity.class);
    // PayInfo is wrapped in PayParams and sent as a Parcelable extra, and the platform list goes
    // as a string list extra.
    intent.putExtra("extra_pay_params", params);
    intent.putStringArrayListExtra("extra_pay_platform", platforms);
    activity.startActivity(intent);
  }
}
