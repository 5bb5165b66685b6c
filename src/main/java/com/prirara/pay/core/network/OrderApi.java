/*
 * Sends each request to the pay server as a JSON body through HttpClient and parses the JSON reply
 * on the UI thread. Every public method goes through post, which joins the configured address to a
 * path. post then turns the reply into an Answer: ok with the parsed object, or failed with a code
 * and message. Each public method maps ok to success, cancel or failure on its own callback.
 */
package com.prirara.pay.core.network;

import com.prirara.pay.core.TaskExecutor;
import com.prirara.pay.core.callback.OrderCallback;
import com.prirara.pay.core.callback.PayCallback;
import com.prirara.pay.core.callback.PlatformListCallback;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests to the pay server, whose address is "payServerUrl" in the settings file. They run in
 * the background; every answer comes back on the UI thread.
 */
public class OrderApi {

  /**
   * Failure code from queryOrderResult when the server gives any status other than paid.
   */
  public static final int CODE_NOT_PAID = -10104;

  public static void createOrder(JSONObject request, final OrderCallback callback) {
    post("/order/create", request, new Answer() {
      @Override
      void ok(JSONObject reply) throws JSONException {
        // getString throws when orderId is missing, and post turns that into a failure with code
        // -1.
        callback.onSuccess(reply.getString("orderId"));
      }

      @Override
      void failed(int code, String message) {
        callback.onFailed(code, message);
      }
    });
  }

  public static void requestPayPlatforms(JSONObject info, final PlatformListCallback callback) {
    post("/platforms", info, new Answer() {
      @Override
      void ok(JSONObject reply) throws JSONException {
        // A missing platforms array makes getJSONArray throw, which is reported as code -1; an
        // empty array gives an empty list.
        JSONArray list = reply.getJSONArray("platforms");
        ArrayList<String> platforms = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
          platforms.add(list.getString(i));
        }
        callback.onSuccess(platforms);
      }

      @Override
      void failed(int code, String message) {
        callback.onFailed(code, message);
      }
    });
  }

  /**
   * Succeeds with the server's answer once the order is paid; an unpaid order is a failure.
   */
  public static void queryOrderResult(String orderId, final OrderCallback callback) {
    post("/order/query", body("orderId", orderId, null, null), new Answer() {
      @Override
      void ok(JSONObject reply) {
        // Only the exact status paid counts as success; a missing status also fails with
        // CODE_NOT_PAID.
        if ("paid".equals(reply.optString("status"))) {
          callback.onSuccess(reply.toString());
        } else {
          callback.onFailed(CODE_NOT_PAID, "order not paid: " + reply.optString("status"));
        }
      }

      @Override
      void failed(int code, String message) {
        callback.onFailed(code, message);
      }
    });
  }

  /**
   * Starts the payment of the order on the platform (or on the order's own one when null).
   */
  public static void launchPayment(final String orderId, String platform, final PayCallback callback) {
    post("/order/pay", body("orderId", orderId, "platform", platform), new Answer() {
      @Override
      void ok(JSONObject reply) {
        // Only a cancelled status reports a cancel; any other reply, even one without a status,
        // counts as started and passes on the order id the caller gave.
        if ("cancelled".equals(reply.optString("status"))) {
          callback.onCancel();
        } else {
          callback.onSuccess(orderId);
        }
      }

      @Override
      void failed(int code, String message) {
        callback.onFailed(code, message);
      }
    });
  }

  /**
   * Builds a body with one or two keys; the second pair is left out when its key or its value is
   * null, so a null platform sends only orderId.
   */
  private static JSONObject body(String key, String value, String key2, String value2) {
    JSONObject body = new JSONObject();
    try {
      body.put(key, value);
      if (key2 != null && value2 != null) {
        body.put(key2, value2);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }

  private static void post(String path, JSONObject body, final Answer answer) {
    // The settings address and the path are joined by plain concatenation, so the address is used
    // exactly as written in the settings.
    String url = ZeusSDK.getInstance().getSettings().optString("payServerUrl") + path;
    HttpClient.request(url, body.toString(), new RequestCallback() {
      @Override
      public void onSuccess(final String data) {
        // Both outcomes are posted to the main looper, so every answer handler may touch views and
        // activities.
        TaskExecutor.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              answer.ok(new JSONObject(data));
            } catch (JSONException e) {
              // A reply that is not JSON, or an ok handler that throws JSONException, becomes a
              // failure with code -1 and the raw reply text.
              answer.failed(-1, "bad reply: " + data);
            }
          }
        });
      }

      @Override
      public void onFailed(final int code, final String msg) {
        TaskExecutor.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            answer.failed(code, msg);
          }
        });
      }
    });
  }

  /**
   * Result of post as two handlers; ok may throw JSONException, which post reports through failed.
   */
  private abstract static class Answer {
    abstract void ok(JSONObject reply) throws JSONException;

    abstract void failed(int code, String message);
  }
}
