package com.jalnovel.oversea.httpdns;

import android.text.TextUtils;

import java.net.InetAddress;

public final class DnsResponseFactory {

    public static DnsResult create(InetAddress[] addresses) {
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].getHostAddress();
        }
        return new DnsResult(ips);
    }

    /**
     * Parses "ip1[;ip2...],ttl[,clientIp]". Always a new object, since callers write ipSource and
     * ipSuffix into it.
     */
    public static HttpDnsResponse create(String decContent, boolean isCooperator) {
        if (TextUtils.isEmpty(decContent)) {
            return new HttpDnsResponse(null, 0L, null);
        }
        String[] fields = decContent.trim().split(",");
        long ttl = fields.length > 1 ? Long.parseLong(fields[1].trim()) : 0L;
        String clientIp = fields.length > 2 ? fields[2].trim() : null;
        return new HttpDnsResponse(fields[0].split(";"), ttl, clientIp);
    }
}
