package com.prirara.pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay module's threads: the UI thread, and what MagicSDK.init keeps for the requests.
 */
public class TaskExecutor {

  /**
   * Bound to the main looper, so posted work runs on the UI thread, whichever thread posts it.
   */
  private static final Handler UI = new Handler(Looper.getMainLooper());
  private static String appKey;
  private static String packageName;

  /**
   * Until init runs, both fields are null, and getRequestInfo leaves their keys out, because
   * JSONObject.put with a null value removes the key.
   */
  public static void init(Context context, String key) {
    appKey = key;
    packageName = context.getPackageName();
  }

  public static void runOnUiThread(Runnable runnable) {
    // Always posts, even from the UI thread, so the runnable runs after the current work.
    UI.post(runnable);
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    UI.postDelayed(runnable, delayMillis);
  }

  /**
   * Who is asking, sent with the platform list request.
   */
  public static JSONObject getRequestInfo() {
    JSONObject info = new JSONObject();
    try {
      info.put("appKey", appKey);
      info.put("packageName", packageName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return info;
  }
}
