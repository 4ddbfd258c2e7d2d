package com.jalnovel.oversea.httpdns.core;

public interface NetworkChangeListener {
    void onChange();
}
