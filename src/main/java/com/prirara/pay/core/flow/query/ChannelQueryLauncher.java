package com.prirara.pay.core.flow.query;

import android.app.Activity;

import com.prirara.pay.core.callback.PayCallback;
import com.prirara.pay.core.network.OrderApi;
import com.prirara.pay.flow.PayParams;

/**
 * Pays an order through the channel named in the pay params.
 */
public class ChannelQueryLauncher {

  public static void start(Activity activity, PayParams params, String orderId, PayCallback callback) {
    // Starts a payment, not a query; params must be non-null, while a null payPlatform falls back
    // to the order's own platform.
    OrderApi.launchPayment(orderId, params.payPlatform, callback);
  }
}
