// Stand-in for the engine's test-log publisher (log node, publishes nothing here).
package com.jalnovel.oversea.httpdns.test;

import com.jalnovel.oversea.httpdns.base.log.ILogNode;

public class TestLogPublisher implements ILogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
    }
}
