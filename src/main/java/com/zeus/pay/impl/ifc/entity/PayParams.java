/*
 * Mutable bean for the game's own order id, product details, price and developer payload. PayInfo
 * carries it next to the Zeus order id, and ChannelPayAnalytics copies its price into pay events.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * What the game is selling: its own order and the product.
 */
public class PayParams {

    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    /** In cents. */
    private int price;
    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * An int in cents, so 600 means 6.00; it stays 0 until set, and a missing PayParams never
     * reaches this getter in ChannelPayAnalytics.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        // The price prints as a bare number without quotes, unlike the string fields, which show
        // null when unset.
        return "PayParams{orderId='" + orderId + "', productId='" + productId + "', productName='" + productName
                + "', productDesc='" + productDesc + "', price=" + price + ", developerPayload='" + developerPayload + "'}";
    }
}
