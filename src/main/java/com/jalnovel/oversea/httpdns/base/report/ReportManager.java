package com.jalnovel.oversea.httpdns.base.report;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.util.List;
import java.util.Map;

/*
 * ====================================================
 * 上报管理器
 * ====================================================
 */
public final class ReportManager {
    /**
     * Static helpers only; no instances.
     */
    private ReportManager() {
    }

    /**
     * 直接上报
     *
     * @param appId      用于选取上报器的Id
     * @param eventId    上报事件Id
     * @param reportName 上报名称
     * @param params     上报使用KV
     */
    public static void report(int appId, int eventId,
                              String reportName,
                              Map<String, String> params) {
        // Reporters are chosen by appId, and each one receives the same event.
        List<IReporter> reporterList = ReporterRegistry.getReporters(appId);
        report(reporterList, eventId, reportName, params);
    }

    /**
     * 直接上报
     *
     * @param reporterList 上报器
     * @param eventId      上报事件Id
     * @param reportName   上报名称
     * @param params       上报使用KV
     */
    private static void report(List<IReporter> reporterList,
                               int eventId,
                               String reportName,
                               Map<String, String> params) {
        // One reporter failing is only logged at debug level and does not stop the remaining
        // reporters.
        for (IReporter reporter : reporterList) {
            if (!reporter.report(eventId, reportName, params)) {
                DnsLog.d("%s report failed", reporter.getName());
            }
        }
    }
}
