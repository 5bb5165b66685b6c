/*
 * Handles one query response for an OrderQuery by handing a runnable to the UI thread or to the
 * delayed queue.
 */
package com.prirara.pay.flow;

import com.prirara.pay.core.TaskExecutor;
import com.prirara.pay.core.callback.OrderCallback;

class OrderQueryCallback implements OrderCallback {

  final OrderQuery query;
  final String orderId;

  OrderQueryCallback(final OrderQuery query,
        final String orderId) {
    this.query = query;
    this.orderId = orderId;
  }

  @Override
  public void onSuccess(String content) {
    // success, call back immediately.
    TaskExecutor
          .runOnUiThread(new QuerySuccessRunnable(this));
  }

  @Override
  public void onFailed(int code, String message) {
    // after the fourth attempt ask the user, from the tenth give up, otherwise retry later
    if (query.queryCount == 4) {
      // Because startQuery resets the count, the fourth failed request pauses polling for the
      // user's choice instead of scheduling a retry.
      TaskExecutor
            .runOnUiThread(new ShowRetryDialogRunnable(this));
    } else if (query.queryCount >= 10) {
      // Failures 1-3 and 5-9 fall through to the retry branch. A forced query sets the count to
      // 10, so its request counts as 11 and ends here.
      TaskExecutor
            .runOnUiThread(new QueryFailureRunnable(this, code, message));
    } else {
      TaskExecutor
            .postDelayed(new RetryQueryRunnable(this),
                  query.getRetryDelay());
    }
  }
}
