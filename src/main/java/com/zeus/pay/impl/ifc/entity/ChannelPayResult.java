/*
 * Mutable holder for a paid order, carrying an order id next to the Zeus order id plus product and
 * payload details. The setters do no checking, so a channel may leave any field null.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * A paid order as the channel reports it.
 */
public class ChannelPayResult {

    private String orderId;
    private String zeusOrderId;
    private String productId;
    private String productName;
    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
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

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        // Every field goes into the text, the developer payload included, so logging a result logs
        // all of them; an unset field prints as null inside the quotes.
        return "ChannelPayResult{orderId='" + orderId + "', zeusOrderId='" + zeusOrderId + "', productId='" + productId
                + "', productName='" + productName + "', developerPayload='" + developerPayload + "'}";
    }
}
