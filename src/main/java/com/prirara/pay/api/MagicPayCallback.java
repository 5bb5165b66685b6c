package com.prirara.pay.api;

import com.prirara.pay.api.model.PayInfo;

/**
 * The outcome of one MagicSDK.pay call.
 */
public interface MagicPayCallback {

  void onSuccess(PayInfo info);

  void onCancel(PayInfo info);

  void onFailed(PayInfo info, int code, String message);
}
