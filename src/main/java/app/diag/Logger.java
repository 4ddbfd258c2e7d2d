package app.diag;

import android.util.Log;

/**
 * Log wrapper of the SDK. f() lines are always written, also to the debug file (DebugLog).
 */
public abstract class Logger {
    private static final String TAG = "MNA";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void exception(String msg) {
        e(msg);
    }

    public static void f(String msg) {
        Log.i(TAG, msg);
        DebugLog.record(msg);
    }

    public static void saveToFile(String msg) {
        DebugLog.record(msg);
    }
}
