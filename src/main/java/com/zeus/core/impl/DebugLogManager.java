/*
 * Formats each start-up result as "[who] result msg", where who is the text of the log type or of
 * the analytics channel. ERROR results go to the error log and every other result goes to the info
 * log.
 */
package com.zeus.core.impl;

import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.log.api.LogUtils;

/**
 * The debug log of the plug-ins' start-up results.
 */
public class DebugLogManager {

    private static final String TAG = DebugLogManager.class.getName();

    public static void log(LogType type, LogResult result, String msg) {
        write(String.valueOf(type), result, msg);
    }

    public static void log(AnalyticsChannel channel, LogResult result, String msg) {
        write(String.valueOf(channel), result, msg);
    }

    private static void write(String who, LogResult result, String msg) {
        String line = "[" + who + "] " + result + " " + msg;
        if (result == LogResult.ERROR) {
            LogUtils.e(TAG, line);
        } else {
            LogUtils.i(TAG, line);
        }
    }
}
