package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.File;

/**
 * android.util.Log behind a level gate (android.util.Log priorities); level 2 logs everything.
 */
public class LogUtil {
    private static int level = Log.INFO;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean checkDebugLogFile(String path) {
        return path != null && new File(path).exists();
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void debug(String format, Object... args) {
        if (level <= Log.DEBUG) {
            Log.d(ConfigConsts.LOG_TAG, String.format(format, args));
        }
    }
}
