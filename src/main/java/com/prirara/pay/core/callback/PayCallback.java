package com.prirara.pay.core.callback;

/**
 * What a launcher reports once the payment of an order has been started on its platform.
 */
public interface PayCallback {

  /**
   * orderId is the one the launcher was given, not a value read from the reply.
   */
  void onSuccess(String orderId);

  void onCancel();

  void onFailed(int code, String message);
}
