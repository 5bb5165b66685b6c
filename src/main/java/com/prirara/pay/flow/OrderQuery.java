/*
 * Polls the server for an order's payment result with a growing delay and shows a loading dialog
 * meanwhile. startQuery opens the dialog on the UI thread and resets the count. Each queryOrder
 * call bumps queryCount and sends one request, whose OrderQueryCallback then retries, asks the
 * user or gives up. The helper runnables share the dialog, listener and count fields, and a final
 * outcome clears the listener.
 */
package com.prirara.pay.flow;

import android.app.Activity;

import com.prirara.pay.core.TaskExecutor;
import com.prirara.pay.core.dialog.LoadingDialog;
import com.prirara.pay.core.network.OrderApi;
import com.prirara.pay.log.Logger;

public class OrderQuery {

  private static final String TAG = OrderQuery.class.getName();

  /**
   * Number of requests sent since startQuery; the first request makes it 1.
   */
  int queryCount;
  String orderId;
  /**
   * Once cancel sets this, queryOrder sends nothing more, so pending delayed retries also end.
   */
  private boolean cancelled = false;
  LoadingDialog dialog;
  OrderQueryListener listener;

  public OrderQuery(String orderId, OrderQueryListener listener) {
    this.orderId = orderId;
    this.listener = listener;
  }

  /**
   * Maps the attempt count to a wait: counts 1-3 give 1000 ms, 4-6 give 2000 ms, 7-10 give 3000
   * ms, and any other count gives 1000 ms. For example, after the fifth failure the next try waits
   * 2000 ms.
   */
  final long getRetryDelay() {
    switch (queryCount) {
      case 1:
      case 2:
      case 3:
        return 1000;
      case 4:
      case 5:
      case 6:
        return 2000;
      case 7:
      case 8:
      case 9:
      case 10:
        return 3000;
    }
    return 1000;
  }

  void queryOrder(String orderId) {
    if (cancelled) {
      return;
    }
    this.queryCount++;
    Logger.info(TAG, "[queryOrderPayResult] orderId=" + orderId + ", queryCount=" + queryCount);
    OrderApi.queryOrderResult(orderId, new OrderQueryCallback(this, orderId));
  }

  public void cancel(Activity activity) {
    cancelled = true;

    TaskExecutor.runOnUiThread(new DismissDialogRunnable(this));
  }

  public void startQuery(Activity activity) {
    TaskExecutor.runOnUiThread(new StartQueryRunnable(this, activity));
  }

  public interface OrderQueryListener {

    void onFailed(int statusCode, String message);

    void onSuccess(String orderId);
  }
}
