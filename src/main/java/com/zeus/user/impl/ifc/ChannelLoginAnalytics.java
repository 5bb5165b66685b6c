package com.zeus.user.impl.ifc;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;

/**
 * Login events of the channel plug-ins, handed to every analytics service.
 */
public class ChannelLoginAnalytics {

    public static void loginAnalytics(LoginEvent event) {
        // Passes the event on unchanged; the caller fills in every field.
        ZeusAnalyticsManager.loginEvent(event);
    }
}
