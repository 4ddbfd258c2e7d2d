// Stand-in for the engine's logger (log node, writes to the Android log here).
package com.jalnovel.oversea.httpdns.log;

import android.util.Log;

import com.jalnovel.oversea.httpdns.base.log.ILogNode;

public class GCloudLogNode implements ILogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, "GCloudLog", tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
    }
}
