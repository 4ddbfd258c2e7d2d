package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

/**
 * Debug output is on when the tag is loggable at DEBUG (setprop log.tag.MGPA DEBUG).
 */
public class LogUtil {
    private static final String TAG = "MGPA";

    public static boolean isDebugLogOpen() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String format, Object... args) {
        if (isDebugLogOpen()) {
            Log.d(TAG, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
