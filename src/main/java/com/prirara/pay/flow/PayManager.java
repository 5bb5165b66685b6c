/*
 * Static entry point for payments. Each payOrder variant rejects null params with -10103.
 * payOrderInternal then either reuses an order id cached under platform plus trade number, or
 * shows a blocking loading dialog and creates an order, and it hands the id to a variant-specific
 * step. register and unregister manage one local broadcast receiver, and the sendPay methods
 * broadcast a result on the same action and empty the order cache. The platform list is cached
 * after a non-empty fetch.
 */
package com.prirara.pay.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.TaskExecutor;
import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.callback.PlatformListCallback;
import com.prirara.pay.core.dialog.LoadingDialog;
import com.prirara.pay.core.network.OrderApi;
import com.prirara.pay.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayManager {

  static final String TAG = PayManager.class.getName();

  /**
   * Context saved by register and reused by unregister.
   */
  private static Context context;
  static ArrayList<String> platforms;
  /**
   * Created order ids keyed by payPlatform + tradeNo, so repeating the same payment skips order
   * creation until a result broadcast clears the map.
   */
  static Map<String, String> paidOrders = new HashMap<>();
  /**
   * Created once by register when it has a context, and set back to null by unregister.
   */
  static PayResultReceiver receiver;

  public static void payOrder(final Activity activity,
        final PayParams params,
        final PayResultCallback callback) {
    if (params == null) {
      if (callback != null) {
        callback.onFailed(-10103,
              "[pay order failed] param is null.");
      }
      return;
    }
    payOrderInternal(activity, params, new PlatformPayStep(activity, callback));
  }

  private static void payOrderInternal(final Activity activity,
        final PayParams params,
        final OrderCallback callback) {
    if (params == null) {
      if (callback != null) {
        callback.onFailed(-10103,
              "[pay order failed] param is null.");
      }
      return;
    }

    // first check order pays or not.
    String token = params.payPlatform + params.tradeNo;
    String orderId = paidOrders.get(token);
    // With no cached id, the dialog is non-cancelable so the user cannot close it;
    // OrderPayListener closes it on either outcome.
    if (TextUtils.isEmpty(orderId)) {
      LoadingDialog dialog = new LoadingDialog(activity);
      dialog.setCancelable(false);
      dialog.show();

      OrderApi
            .createOrder(params.toOrderRequest(),
                  new OrderPayListener(dialog, params, callback));
    } else {
      Logger.info(TAG, "[already pay order success] " + orderId);
      // A cached id goes straight to the step, with no network call and no dialog.
      if (callback != null) {
        callback.onSuccess(orderId);
      }
    }
  }

  public static void startPayActivity(
        final Activity activity,
        final PayInfo payInfo,
        final ArrayList<String> platforms,
        final PayResultCallback callback) {
    TaskExecutor.runOnUiThread(
          new PayActivityLauncher(callback, payInfo, activity, platforms));
  }

  public static void register(Context context) {
    PayManager.context = context;
    // A second register while a receiver exists registers nothing, but it still replaces the saved
    // context that unregister will use.
    if (context != null && receiver == null) {
      receiver = new PayResultReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("magic_pay_callback_action");
      LocalBroadcastManager.getInstance(PayManager.context).registerReceiver(receiver, filter);
      Logger.info(TAG, "[pay receiver register] ");
    }
  }

  public static void sendPayFailed(Context context, int code, String message) {
    Intent intent = new Intent();
    intent.setAction("magic_pay_callback_action");
    intent.putExtra("event_type", "pay_failed");
    intent.putExtra("extra_code", code);
    intent.putExtra("extra_msg", message);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    // Every result clears all cached order ids, not just this payment's, so any later payment
    // creates a fresh order.
    paidOrders.clear();
  }

  public static void sendPaySuccess(Context context, String message) {
    Intent intent = new Intent();
    intent.setAction("magic_pay_callback_action");
    intent.putExtra("event_type", "pay_success");
    intent.putExtra("extra_content", message);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    paidOrders.clear();
  }

  public static void getPayPlatforms(final PlatformListCallback callback) {
    // A non-empty cache answers at once; otherwise a fetch fills the cache through
    // PlatformListWrapper.
    if (platforms == null
          || platforms.size() <= 0) {
      fetchPayPlatforms(callback);
    } else if (callback != null) {
      callback.onSuccess(platforms);
    }
  }

  private static void fetchPayPlatforms(final PlatformListCallback callback) {
    OrderApi.requestPayPlatforms(TaskExecutor.getRequestInfo(), new PlatformListWrapper(callback));
  }

  public static void refreshPayPlatforms() {
    // With a null callback the fetch only updates the cache on success, and a failure is only
    // logged.
    fetchPayPlatforms(null);
  }

  public static void payOrderByChannelB(final Activity activity,
        final PayParams params,
        final PayResultCallback callback) {
    if (params == null) {
      if (callback != null) {
        callback.onFailed(-10103,
              "[pay order failed] param is null.");
      }
      return;
    }
    // Order creation is the same as in payOrder; only the step that receives the id differs:
    // OrderPayStep here, ChannelPayStep for C, and PlatformPayStep for payOrder.
    payOrderInternal(activity, params, new OrderPayStep(activity, params, callback));
  }

  public static void payOrderByChannelC(final Activity activity,
        final PayParams params,
        final PayResultCallback callback) {
    if (params == null) {
      if (callback != null) {
        callback.onFailed(-10103,
              "[pay order failed] param is null.");
      }
      return;
    }
    payOrderInternal(activity, params, new ChannelPayStep(activity, params, callback));
  }

  public static void sendPayCancel(Context context) {
    Intent intent = new Intent();
    intent.setAction("magic_pay_callback_action");
    intent.putExtra("event_type", "pay_cancel");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    paidOrders.clear();
  }

  public static void unregister() {
    if (PayManager.context != null && receiver != null) {
      LocalBroadcastManager.getInstance(PayManager.context).unregisterReceiver(receiver);
      Logger.info(TAG, "[pay receiver unregister] ");
    }
    // Cleared even when nothing was unregistered, so the next register with a context creates a
    // new receiver.
    receiver = null;
  }
}
