// Stand-in for xLog (com.elvishew:xlog), the logging library: each call is handed on to android.util.Log.
package com.elvishew.xlog;

import android.util.Log;

/**
 * Needs no XLog.init, which the library requires before its first log call.
 */
public class XLog {

    private static final String TAG = "X-LOG";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
