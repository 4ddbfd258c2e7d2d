package com.jalnovel.oversea.httpdns.base.log;

/*
 * ======================================================
 * 日志结点，DnsLog把每条日志分发给所有结点
 * ======================================================
 */
public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
