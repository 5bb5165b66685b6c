package com.prirara.pay.flow;

import android.view.View;

class ForceQueryClickListener implements View.OnClickListener {

  /**
   * Clicking the confirm button makes one more query attempt.
   */
  final ShowRetryDialogRunnable retryTask;

  ForceQueryClickListener(ShowRetryDialogRunnable retryTask) {
    this.retryTask = retryTask;
  }

  @Override
  public void onClick(View v) {
    // make this the last attempt, so a further failure ends the query
    retryTask.queryCallback.query.queryCount = 10;
    retryTask.queryCallback.query.queryOrder(retryTask.queryCallback.orderId);
  }
}
