package com.jalnovel.oversea.httpdns;

public interface DnsResolver<T> {
    int getAttempts();

    T resolve(String domain);
}
