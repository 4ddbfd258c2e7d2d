// Stand-in for the report upload to the analytics server (logs the report instead).
package com.jalnovel.oversea.httpdns;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.util.Map;

public final class ReportSender {
    public static void send(Map<String, String> params) {
        DnsLog.d("ReportSender: %s", params);
    }
}
