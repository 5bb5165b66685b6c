package com.zeus.core.impl.base;

/**
 * Kind of component a debug log line is about.
 */
public enum LogType {
    /**
     * Payment-platform components; the only kind this enum offers.
     */
    PAY_PLAT
}
