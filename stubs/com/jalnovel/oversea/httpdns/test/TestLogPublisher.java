// Stand-in for the engine's test-log publisher (log node, writes to the Android log here).
package com.jalnovel.oversea.httpdns.test;

import android.util.Log;

import com.jalnovel.oversea.httpdns.base.log.ILogNode;

public class TestLogPublisher implements ILogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, "TestLog", tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
    }
}
