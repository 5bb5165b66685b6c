/*
 * Holds one payment event for analytics. Its Zeus order id is the key under which a reported
 * success is remembered, so two events with the same id count as one payment. The detail can only
 * be set and is printed by toString.
 */
package com.zeus.analytics.impl.ifc.entity;

public class PayEvent {

    private String payEvent;
    private String zeusOrderId;
    private String payPlatform;
    /** In cents. */
    private int price;
    private String detail;

    public String getPayEvent() {
        return payEvent;
    }

    public void setPayEvent(String payEvent) {
        this.payEvent = payEvent;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "PayEvent{payEvent='" + payEvent + "', zeusOrderId='" + zeusOrderId + "', payPlatform='" + payPlatform
                + "', price=" + price + ", detail='" + detail + "'}";
    }
}
