/*
 * Retry-button handler of the query prompt: it sends the next query and moves the count from 4 to
 * 5, so ordinary polling resumes.
 */
package com.prirara.pay.flow;

import android.view.View;

class QueryClickListener implements View.OnClickListener {

  final ShowRetryDialogRunnable retryTask;

  QueryClickListener(ShowRetryDialogRunnable retryTask) {
    this.retryTask = retryTask;
  }

  @Override
  public void onClick(View v) {
    retryTask.queryCallback.query.queryOrder(retryTask.queryCallback.orderId);
  }
}
