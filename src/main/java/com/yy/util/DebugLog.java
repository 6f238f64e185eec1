/*
 * Logs through Android's Log under the tag "yy" unless another is given; DEBUG gates the debug and
 * info calls but not error.
 */
package com.yy.util;

import android.util.Log;

public class DebugLog {

    public static final boolean DEBUG = true;

    private static final String TAG = "yy";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a null message into "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
