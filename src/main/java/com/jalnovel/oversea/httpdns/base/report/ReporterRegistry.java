package com.jalnovel.oversea.httpdns.base.report;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * ====================================================
 * 上报器注册表: 所有上报经由UserAction发出
 * ====================================================
 */
public final class ReporterRegistry {
    private static final List<IReporter> sReporters = Collections.<IReporter>singletonList(new AbstractReporter() {
        @Override
        boolean doReport(int eventId, String reportName, Map params) {
            return UserActionReporter.reportUserAction(reportName, true, 0, 0, params, true);
        }

        @Override
        public String getName() {
            return "UserActionReporter";
        }
    });

    private ReporterRegistry() {
    }

    public static List<IReporter> getReporters(int appId) {
        return sReporters;
    }
}
