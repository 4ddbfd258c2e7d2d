package com.jalnovel.oversea.httpdns;

public final class DnsResult extends AddressBase {
    public DnsResult(String[] ips) {
        super(ips);
    }

    public static DnsResult empty() {
        return new DnsResult(null);
    }
}
