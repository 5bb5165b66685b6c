package com.zeus.log.api;

import android.util.Log;

/**
 * Log output of the SDK. Tags are full class names, so they go straight to Log.println and never
 * through Log.isLoggable, which rejects tags longer than 23 characters on old systems.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log.println does not accept a
        // null message.
        Log.println(Log.DEBUG, tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.println(Log.INFO, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.println(Log.WARN, tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.println(Log.ERROR, tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        // The message is not wrapped here; concatenation already prints a null msg as "null".
        Log.println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }
}
