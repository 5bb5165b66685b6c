/*
 * Copies a PayInfo into a Parcelable form so it can travel in an intent to the pay screen, where
 * the chosen platform is added. The parcel constructor and writeToParcel handle the same fields in
 * the same order. toOrderRequest turns all of them into the JSON body of the order request.
 */
package com.prirara.pay.flow;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirara.pay.api.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PayInfo carried to the pay screen, plus the platform the user picks there.
 */
public class PayParams implements Parcelable {

  /**
   * Android looks up this field by name to rebuild the object from a parcel.
   */
  public static final Parcelable.Creator<PayParams> CREATOR = new PayParamsCreator();

  public String appKey;
  public String channel;
  /** The platform order id of PayInfo: one purchase, one trade. */
  public String tradeNo;
  public String devOrderId;
  public String productId;
  public String productName;
  public String productDesc;
  public int price;
  public String extra;
  public String notifyUrl;
  /** Set by the pay screen from the user's pick. */
  public String payPlatform;

  /**
   * The PayInfo order id becomes tradeNo; payPlatform stays null until the pay screen sets it.
   */
  public PayParams(PayInfo info) {
    appKey = info.appKey;
    channel = info.channel;
    tradeNo = info.orderId;
    devOrderId = info.devOrderId;
    productId = info.productId;
    productName = info.productName;
    productDesc = info.productDesc;
    price = info.price;
    extra = info.extra;
    notifyUrl = info.notifyUrl;
  }

  /**
   * The reads must match writeToParcel field for field and in the same order; adding or moving a
   * field on one side shifts every later value.
   */
  PayParams(Parcel in) {
    appKey = in.readString();
    channel = in.readString();
    tradeNo = in.readString();
    devOrderId = in.readString();
    productId = in.readString();
    productName = in.readString();
    productDesc = in.readString();
    price = in.readInt();
    extra = in.readString();
    notifyUrl = in.readString();
    payPlatform = in.readString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(appKey);
    out.writeString(channel);
    out.writeString(tradeNo);
    out.writeString(devOrderId);
    out.writeString(productId);
    out.writeString(productName);
    out.writeString(productDesc);
    // price is the only int, written in the eighth slot to match readInt at the same place in the
    // parcel constructor.
    out.writeInt(price);
    out.writeString(extra);
    out.writeString(notifyUrl);
    out.writeString(payPlatform);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The body of the order-creation request.
   */
  public JSONObject toOrderRequest() {
    JSONObject request = new JSONObject();
    try {
      request.put("appKey", appKey);
      request.put("channel", channel);
      request.put("tradeNo", tradeNo);
      request.put("devOrderId", devOrderId);
      request.put("productId", productId);
      request.put("productName", productName);
      request.put("productDesc", productDesc);
      request.put("price", price);
      request.put("extra", extra);
      request.put("notifyUrl", notifyUrl);
      // platform carries payPlatform, which is null unless the pay screen set it; org.json removes
      // a key that is put with a null value.
      request.put("platform", payPlatform);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return request;
  }
}
