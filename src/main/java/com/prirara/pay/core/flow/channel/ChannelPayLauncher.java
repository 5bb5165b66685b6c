package com.prirara.pay.core.flow.channel;

import android.app.Activity;

import com.prirara.pay.core.callback.PayCallback;
import com.prirara.pay.core.network.OrderApi;

/**
 * Pays an order on the platform it was created for.
 */
public class ChannelPayLauncher {

  public static void start(Activity activity, String orderId, PayCallback callback) {
    // A null platform leaves the key out of the request, so the order's own platform is used.
    OrderApi.launchPayment(orderId, null, callback);
  }
}
