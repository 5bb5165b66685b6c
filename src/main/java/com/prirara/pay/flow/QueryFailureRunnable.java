/*
 * Ends a query as failed on the UI thread: it closes the dialog, then reports the last request's
 * code and message to the listener.
 */
package com.prirara.pay.flow;

class QueryFailureRunnable implements Runnable {

  final OrderQueryCallback queryCallback;
  final int code;
  final String message;

  QueryFailureRunnable(final OrderQueryCallback queryCallback,
        final int code, final String message) {
    this.queryCallback = queryCallback;
    this.code = code;
    this.message = message;
  }

  @Override
  public void run() {
    if (queryCallback.query.dialog != null) {
      queryCallback.query.dialog.dismiss();
      queryCallback.query.dialog.cancel();
      queryCallback.query.dialog = null;
    }

    if (queryCallback.query.listener != null) {
      queryCallback.query.listener.onFailed(code, message);
      // With the listener cleared, a later success or failure post finds null and reports nothing,
      // so the caller hears at most once.
      queryCallback.query.listener = null;
    }
  }
}
