package com.jalnovel.oversea.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * ======================================================
 * 日志入口，按级别过滤后分发给所有日志结点
 * ======================================================
 */
public final class DnsLog {
    private static final String TAG = "HttpDns";
    private static final List<ILogNode> sLogNodes = new CopyOnWriteArrayList<ILogNode>();
    private static volatile int sLogLevel = Log.INFO;

    private DnsLog() {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void addLogNode(ILogNode logNode) {
        if (logNode != null) {
            sLogNodes.add(logNode);
        }
    }

    public static int getLogNodeListSize() {
        return sLogNodes.size();
    }

    public static void d(String format, Object... args) {
        println(Log.DEBUG, null, format, args);
    }

    public static void i(String format, Object... args) {
        println(Log.INFO, null, format, args);
    }

    public static void w(String format, Object... args) {
        println(Log.WARN, null, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        println(Log.WARN, tr, format, args);
    }

    public static void e(String format, Object... args) {
        println(Log.ERROR, null, format, args);
    }

    public static void e(Throwable tr, String format, Object... args) {
        println(Log.ERROR, tr, format, args);
    }

    private static void println(int priority, Throwable tr, String format, Object... args) {
        if (priority < sLogLevel || sLogNodes.isEmpty()) {
            return;
        }
        // Only formatted when args are given: plain messages may hold '%' (URLs).
        String msg = format;
        if (format != null && args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, format, args);
            } catch (Exception e) {
                msg = format;
            }
        }
        for (ILogNode node : sLogNodes) {
            node.println(priority, TAG, msg, tr);
        }
    }
}
