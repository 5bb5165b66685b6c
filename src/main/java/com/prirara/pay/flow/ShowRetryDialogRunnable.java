/*
 * Turns the loading dialog into a prompt in which retry resumes polling and confirm forces one
 * final query.
 */
package com.prirara.pay.flow;

class ShowRetryDialogRunnable implements Runnable {

  final OrderQueryCallback queryCallback;

  ShowRetryDialogRunnable(final OrderQueryCallback queryCallback) {
    this.queryCallback = queryCallback;
  }

  @Override
  public void run() {
    // Without a dialog, as after cancel, no prompt appears and polling stops here.
    if (queryCallback.query.dialog != null) {
      queryCallback.query.dialog
            .setRetryListener(new QueryClickListener(this))
            .setConfirmListener(new ForceQueryClickListener(this))
            .showRetry();
    }
  }
}
