package com.jalnovel.oversea.httpdns;

public final class AppConstants {
    public static final class DnsResponse {
        public static final String[] EMPTY_IPS = new String[0];
    }
}
