/*
 * Records every analytics call made to it as one line in the shared EVENTS list, which tests read
 * to check what the analytics layer dispatched.
 */
package com.zeus.core.impl;

import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.AnalyticsServiceAdapter;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An analytics plug-in for tests: it keeps every event it hears, one line each.
 */
public class AnalyticsRecorder extends AnalyticsServiceAdapter {

    /**
     * Static and copy-on-write, so it outlives each instance and can take additions from any
     * thread while a test iterates it.
     */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return AnalyticsChannel.REYUN;
    }

    @Override
    public void init() {
    }

    @Override
    public void loginEvent(LoginEvent e) {
        EVENTS.add(e.getEvent() + " " + e.getUserId());
    }

    @Override
    public void payEvent(PayEvent e) {
        // Lines take the form event, platform, order id, price, e.g. channel_pay_success chaos C1
        // 600.
        EVENTS.add(e.getPayEvent() + " " + e.getPayPlatform() + " " + e.getZeusOrderId() + " " + e.getPrice());
    }

    @Override
    public void customEvent(String name) {
        EVENTS.add("custom " + name);
    }

    @Override
    public void adEvent(AdEvent e) {
        EVENTS.add(e.getAdEvent() + " " + e.getAdPlat() + " " + e.getAdPosId());
    }

    @Override
    public void destroy() {
    }
}
