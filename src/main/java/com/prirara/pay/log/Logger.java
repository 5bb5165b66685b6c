/*
 * Writes info and error lines to the Android log; String.valueOf turns a null message into the
 * text null.
 */
package com.prirara.pay.log;

import android.util.Log;

/**
 * Log output of the pay module.
 */
public class Logger {

  public static void info(String tag, String msg) {
    Log.println(Log.INFO, tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg) {
    Log.println(Log.ERROR, tag, String.valueOf(msg));
  }
}
