/*
 * Closes and forgets an OrderQuery's loading dialog on the UI thread, and does nothing if the
 * dialog is already gone.
 */
package com.prirara.pay.flow;

class DismissDialogRunnable implements Runnable {

  final OrderQuery query;

  DismissDialogRunnable(OrderQuery query) {
    this.query = query;
  }

  @Override
  public void run() {
    if (query.dialog != null) {
      query.dialog.dismiss();
      query.dialog.cancel();
      query.dialog = null;
    }
  }
}
