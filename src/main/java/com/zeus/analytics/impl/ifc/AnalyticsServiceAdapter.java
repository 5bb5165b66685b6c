package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;

/**
 * Base of an analytics plug-in: the core creates it from the settings file, calls init() and
 * hands it every event.
 */
public abstract class AnalyticsServiceAdapter {

    public abstract AnalyticsChannel getAnalyticsChannel();

    /**
     * Called by ZeusSDK.loadPlugin right after the plug-in is constructed; ZeusSDK.destroy calls
     * destroy().
     */
    public abstract void init();

    public abstract void loginEvent(LoginEvent loginEvent);

    public abstract void payEvent(PayEvent payEvent);

    public abstract void customEvent(String name);

    public abstract void adEvent(AdEvent adEvent);

    public abstract void destroy();
}
