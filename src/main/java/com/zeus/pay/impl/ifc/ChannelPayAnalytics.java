/*
 * Builds one analytics pay event from a platform name, an event name, a detail text and optional
 * pay info, then hands it to ZeusAnalyticsManager.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * Pay events of the channel plug-ins and the core, handed to every analytics service.
 */
public class ChannelPayAnalytics {

    public static void payAnalytics(String payPlatform, String event, PayInfo payInfo, String detail) {
        PayEvent payEvent = new PayEvent();
        payEvent.setPayEvent(event);
        payEvent.setPayPlatform(payPlatform);
        payEvent.setDetail(detail);
        // A null payInfo, or one without pay params, leaves the Zeus order id and the price unset
        // instead of failing, so the event is still sent.
        if (payInfo != null) {
            payEvent.setZeusOrderId(payInfo.getZeusOrderId());
            if (payInfo.getPayParams() != null) {
                payEvent.setPrice(payInfo.getPayParams().getPrice());
            }
        }
        ZeusAnalyticsManager.payEvent(payEvent);
    }
}
