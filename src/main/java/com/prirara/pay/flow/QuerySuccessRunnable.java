/*
 * Ends a query as paid on the UI thread by closing the dialog and telling the listener once.
 */
package com.prirara.pay.flow;

class QuerySuccessRunnable implements Runnable {

  final OrderQueryCallback queryCallback;

  QuerySuccessRunnable(final OrderQueryCallback queryCallback) {
    this.queryCallback = queryCallback;
  }

  @Override
  public void run() {
    if (queryCallback.query.dialog != null) {
      queryCallback.query.dialog.dismiss();
      queryCallback.query.dialog.cancel();
      queryCallback.query.dialog = null;
    }

    if (queryCallback.query.listener != null) {
      // Reports the order id the query started with, not the response content that onSuccess
      // received.
      queryCallback.query.listener.onSuccess(queryCallback.orderId);
      queryCallback.query.listener = null;
    }
  }
}
