/*
 * Starts polling on the UI thread. It checks the inputs, shows a non-cancelable loading dialog
 * whose text is looked up by name, resets the count and sends the first query.
 */
package com.prirara.pay.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.prirara.pay.core.dialog.LoadingDialog;

class StartQueryRunnable implements Runnable {

  final OrderQuery query;
  final Activity activity;

  StartQueryRunnable(final OrderQuery query, final Activity activity) {
    this.query = query;
    this.activity = activity;
  }

  @Override
  public void run() {
    // An empty order id or a null activity fails at once with -1, and no dialog is shown.
    if (TextUtils.isEmpty(query.orderId)
          || activity == null) {
      if (query.listener != null) {
        query.listener.onFailed(-1, "params error");
      }
      return;
    }
    // The string is found by name in the host package at run time; if it is absent, getIdentifier
    // returns 0 and getString throws Resources.NotFoundException.
    query.dialog = new LoadingDialog(activity,
          activity.getResources()
                .getString(
                      activity.getResources()
                            .getIdentifier(
                                  "magic_pay_loading_result_check",
                                  "string",
                                  activity.getPackageName())));
    query.dialog.setCancelable(false);
    query.dialog.show();
    // The reset makes the first request count 1, and the retry thresholds in OrderQueryCallback
    // depend on that.
    query.queryCount = 0;
    query.queryOrder(query.orderId);
  }
}
