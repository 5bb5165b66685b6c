package com.prirara.pay.flow;

/**
 * The outcome of a payment as the pay flow reports it.
 */
public interface PayResultCallback {

  /**
   * PayResultReceiver calls at most one of these for each callback it is given.
   */
  void onFailed(int code, String message);

  void onSuccess(String content);

  void onCancel();
}
