/*
 * Passes the order id and the platform straight to OrderApi.launchPayment, whose answer reaches
 * the callback on the UI thread.
 */
package com.prirara.pay.core.flow.order;

import android.app.Activity;

import com.prirara.pay.core.callback.PayCallback;
import com.prirara.pay.core.network.OrderApi;

/**
 * Pays an order on the given platform.
 */
public class OrderPayLauncher {

  public static void start(Activity activity, String payPlatform, String orderId, PayCallback callback) {
    OrderApi.launchPayment(orderId, payPlatform, callback);
  }
}
