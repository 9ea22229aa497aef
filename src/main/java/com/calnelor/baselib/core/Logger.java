/*
 * Sends messages to Android's Log at verbose, debug, info, warn or error level; debug is another
 * name for d.
 */
package com.calnelor.baselib.core;

import android.util.Log;

/**
 * The app's log: every level goes to logcat under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
