/*
 * Receives the create-order result. It closes the loading dialog shown while the order was created
 * and caches a new order id under platform plus trade number, so a repeat payment reuses it. It
 * then logs the outcome and forwards it to the next step.
 */
package com.prirara.pay.flow;

import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.dialog.LoadingDialog;
import com.prirara.pay.log.Logger;

class OrderPayListener implements OrderCallback {

  final LoadingDialog dialog;
  final PayParams params;
  final OrderCallback callback;

  OrderPayListener(final LoadingDialog dialog,
        final PayParams params,
        final OrderCallback callback) {
    this.dialog = dialog;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void onSuccess(String orderId) {
    dialog.dismiss();
    dialog.cancel();

    // This is the same key that PayManager.payOrderInternal looks up; for example, platform "ali"
    // and trade "42" give "ali42".
    PayManager.paidOrders
          .put(params.payPlatform + params.tradeNo, orderId);

    Logger.info(PayManager.TAG,
          "[pay order success] " + orderId);
    if (callback != null) {
      callback.onSuccess(orderId);
    }
  }

  @Override
  public void onFailed(int code, String message) {
    dialog.dismiss();
    dialog.cancel();

    Logger.error(PayManager.TAG,
          "[pay order failed] code=" + code + ",msg=" + message);
    if (callback != null) {
      // Every failure code is replaced by -10103, the code PayManager uses for null params, while
      // the message is kept.
      callback.onFailed(-10103,
            message);
    }
  }
}
