package com.jalnovel.oversea.httpdns.core.config;

import android.text.TextUtils;

/**
 * One HTTP DNS server: address "ip[:port]", dns id, key, response encoding and scheme.
 */
public final class HttpUrlConfig {
    public String mAddr;
    public String key;
    // "pass" checks the certificate against the URL host.
    public String verifyHost = "pass";
    final String id;
    private final String type;
    private final boolean https;

    HttpUrlConfig(String addr, String id, String key, String type, boolean https) {
        this.mAddr = addr;
        this.id = id;
        this.key = key;
        this.type = type;
        this.https = https;
    }

    public String getType() {
        return type;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(mAddr);
    }

    public String describe(boolean withKey) {
        return "HttpUrlConfig{addr=" + mAddr + ", id=" + id + ", type=" + type + ", https=" + https
                + (withKey ? ", key=" + key : "") + "}";
    }
}
