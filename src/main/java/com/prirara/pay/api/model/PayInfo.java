package com.prirara.pay.api.model;

/**
 * What is to be paid: the platform order, the game's order and the product.
 */
public class PayInfo {
  public String appKey;
  public String channel;
  /** The platform (Zeus) order id, used as the trade number. */
  public String orderId;
  /** The game's own order id. */
  public String devOrderId;
  public String productId;
  public String productName;
  public String productDesc;
  /** In cents. */
  public int price;
  public String extra;
  public String notifyUrl;

  @Override
  public String toString() {
    // Every field is printed; a null field shows as 'null'.
    return "PayInfo{appKey='" + appKey + "', channel='" + channel + "', orderId='" + orderId
          + "', devOrderId='" + devOrderId + "', productId='" + productId + "', productName='" + productName
          + "', productDesc='" + productDesc + "', price=" + price + ", extra='" + extra
          + "', notifyUrl='" + notifyUrl + "'}";
  }
}
