package com.prirara.pay.core.callback;

/**
 * Result of an order request: the order id (or the query answer), or a failure.
 */
public interface OrderCallback {

  /**
   * For an order query, content is the whole JSON reply of a paid order.
   */
  void onSuccess(String content);

  void onFailed(int code, String message);
}
