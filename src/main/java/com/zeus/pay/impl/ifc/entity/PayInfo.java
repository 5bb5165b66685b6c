package com.zeus.pay.impl.ifc.entity;

/**
 * A payment the game asks for: the Zeus order and the game's pay params.
 */
public class PayInfo {

    private String zeusOrderId;
    /**
     * May be null. ChannelPayAnalytics then sends its event without a price.
     */
    private PayParams payParams;

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    @Override
    public String toString() {
        // Includes payParams through PayParams.toString.
        return "PayInfo{zeusOrderId='" + zeusOrderId + "', payParams=" + payParams + "}";
    }
}
