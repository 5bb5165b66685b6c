package com.zeus.analytics.impl.ifc;

/**
 * The analytics plug-ins.
 */
public enum AnalyticsChannel {
    /**
     * Used as the label of DebugLogManager lines, through String.valueOf.
     */
    REYUN
}
