package com.jalnovel.oversea.httpdns;

public abstract class AddressBase {
    protected String[] ips;

    protected AddressBase(String[] ips) {
        this.ips = ips == null ? AppConstants.DnsResponse.EMPTY_IPS : ips;
    }
}
