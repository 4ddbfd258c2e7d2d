// Stand-in for the engine's logger (log node, writes nothing here).
package com.jalnovel.oversea.httpdns.log;

import com.jalnovel.oversea.httpdns.base.log.ILogNode;

public class GCloudLogNode implements ILogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
    }
}
