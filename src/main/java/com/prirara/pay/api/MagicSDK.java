package com.prirara.pay.api;

import android.app.Activity;
import android.content.Context;

import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.TaskExecutor;
import com.prirara.pay.core.callback.PlatformListCallback;
import com.prirara.pay.flow.PayResultCallback;
import com.prirara.pay.flow.PayManager;

import java.util.ArrayList;

/**
 * Entry point of the pay module: the channel plug-ins start it, and pay through it.
 */
public final class MagicSDK {

  /**
   * Only static entry points; never instantiated.
   */
  private MagicSDK() {
  }

  /**
   * Registers the result receiver and keeps what the requests need.
   */
  public static void init(Context context, String appKey) {
    // TaskExecutor keeps the app key and package name for later requests.
    TaskExecutor.init(context, appKey);
    PayManager.register(context);
  }

  public static void destroy() {
    PayManager.unregister();
  }

  /**
   * The player passed real-name certification: the platform list is fetched again.
   */
  public static void onAuthSuccess() {
    PayManager.refreshPayPlatforms();
  }

  /**
   * Gets the pay platforms, then opens the pay screen; the outcome comes back once.
   */
  public static void pay(final Activity activity, final PayInfo info, final MagicPayCallback callback) {
    // If the platforms cannot be fetched, the callback gets onFailed and no pay screen opens.
    PayManager.getPayPlatforms(new PlatformListCallback() {
      @Override
      public void onSuccess(ArrayList<String> platforms) {
        PayManager.startPayActivity(activity, info, platforms, new PayResultCallback() {
          @Override
          public void onSuccess(String content) {
            // The result content is dropped; the game gets back the same PayInfo it passed in.
            callback.onSuccess(info);
          }

          @Override
          public void onCancel() {
            callback.onCancel(info);
          }

          @Override
          public void onFailed(int code, String message) {
            callback.onFailed(info, code, message);
          }
        });
      }

      @Override
      public void onFailed(int code, String message) {
        callback.onFailed(info, code, message);
      }
    });
  }
}
