package com.jalnovel.oversea.httpdns;

import android.content.Context;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;
import com.jalnovel.oversea.httpdns.core.HttpDnsManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;

import java.util.HashMap;
import java.util.Map;

/**
 * One lookup of a host, A and AAAA, from the cache or else from the HTTP DNS server. Runs on the
 * calling thread.
 */
public final class DnsLookupTask implements Runnable {
    private static final int RETRY_COUNT = 2;

    private final Context context;
    private final String dnsChannel;
    private final String host;
    private final String transportType;
    private final int timeoutMs;
    private final boolean forAll;
    private final HttpUrlConfigs configs;

    private final Map<String, String> reportMap = new HashMap<String, String>();
    private final String[] results = {"0", "0"};
    private long useTimeMillis;

    public DnsLookupTask(Context context, String dnsChannel, String host, String transportType, int timeoutMs,
                         boolean forAll, HttpUrlConfigs configs) {
        this.context = context;
        this.dnsChannel = dnsChannel;
        this.host = host;
        this.transportType = transportType == null ? "" : transportType;
        this.timeoutMs = timeoutMs;
        this.forAll = forAll;
        this.configs = configs;
    }

    @Override
    public void run() {
        final long beginTime = System.currentTimeMillis();
        HttpDnsResponse v4 = HttpDnsCache.getCachedIpv4(host, transportType);
        HttpDnsResponse v6 = HttpDnsCache.getCachedIpv6(host, transportType);
        boolean fromCache = HttpDnsResponse.isValid(v4) && HttpDnsResponse.isValid(v6);
        String serverAddr = "0";
        if (!fromCache) {
            int netType = HttpDnsManager.CELLULAR.equals(transportType) ? 0
                    : HttpDnsManager.WIFI.equals(transportType) ? 1 : -1;
            if (!HttpDnsResponse.isValid(v4)) {
                v4 = new HttpDnsResolver2(context, netType, RETRY_COUNT, timeoutMs, false, configs).resolve(host);
                HttpDnsCache.putCache(host, transportType, v4);
            }
            int leftTime = timeoutMs - (int) (System.currentTimeMillis() - beginTime);
            if (!HttpDnsResponse.isValid(v6)) {
                v6 = new HttpDnsResolver2(context, netType, RETRY_COUNT, leftTime, true, configs).resolve(host);
                HttpDnsCache.putCache(host, transportType, v6);
            }
            if (configs != null && !configs.mConfigs.isEmpty()) {
                serverAddr = configs.mConfigs.get(0).mAddr;
            }
        }
        results[0] = addresses(v4);
        results[1] = addresses(v6);
        useTimeMillis = System.currentTimeMillis() - beginTime;

        reportMap.put("domain", host);
        reportMap.put("dns_channel", dnsChannel);
        reportMap.put("dns_hijack", "500");
        reportMap.put("hdns_a_err_code", HttpDnsResponse.isValid(v4) ? "0" : "302");
        reportMap.put("dns_4a_hijack", "500");
        reportMap.put("hdns_4a_err_code", HttpDnsResponse.isValid(v6) ? "0" : "302");
        reportMap.put("dns_total_time_ms", String.valueOf(useTimeMillis));
        reportMap.put("hdk_ip", serverAddr);
        reportMap.put("isCache", fromCache ? "1" : "0");
        DnsLog.d("DnsLookupTask(domain:%s) %s, cache:%b", host, getAddrDetail(), fromCache);
    }

    private String addresses(HttpDnsResponse response) {
        if (!HttpDnsResponse.isValid(response)) {
            return "0";
        }
        return forAll ? response.joinIps() : response.getFirstIp();
    }

    public Map<String, String> getReportMap() {
        return reportMap;
    }

    public String getAddrDetail() {
        return results[0] + ";" + results[1];
    }

    public long getUseTimeMillis() {
        return useTimeMillis;
    }

    public String[] getResults() {
        return results;
    }
}
