package com.jalnovel.oversea.httpdns.base.report;

import java.util.Map;

/*
 * ====================================================
 * 上报器接口
 * ====================================================
 */
public interface IReporter {
    boolean report(int eventId, String reportName, Map params);

    String getName();
}
