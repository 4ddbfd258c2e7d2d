package com.jalnovel.oversea.httpdns.core.config;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The SDK's settings, kept for the whole process.
 */
public final class ConfigManager {
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static final String DNS_CHANNEL = "oversea";

    private static volatile String sAppId = "";
    private static volatile String sOpenId = "";
    private static volatile String sDnsId = "";
    private static volatile String sDnsKey = "";
    private static volatile int sTimeout = DEFAULT_TIMEOUT_MS;
    private static volatile String sOverseaFilePath = "";
    private static volatile String sInnerDnsServerIp = "";
    private static volatile IRemoteConfigProvider sRemoteConfigProvider;

    public static String getAppId() {
        return sAppId;
    }

    public static void setAppId(String appId) {
        sAppId = appId == null ? "" : appId;
    }

    public static String getOpenId() {
        return sOpenId;
    }

    public static void setOpenId(String openId) {
        sOpenId = openId == null ? "" : openId;
    }

    public static String getDnsId() {
        return sDnsId;
    }

    public static void setDnsId(String dnsId) {
        sDnsId = dnsId == null ? "" : dnsId;
    }

    public static String getDnsKey() {
        return sDnsKey;
    }

    public static void setDnsKey(String dnsKey) {
        sDnsKey = dnsKey == null ? "" : dnsKey;
    }

    /**
     * In ms; a value of 0 or less given on init keeps the default.
     */
    public static int getTimeout() {
        return sTimeout > 0 ? sTimeout : DEFAULT_TIMEOUT_MS;
    }

    public static void setTimeout(int timeout) {
        sTimeout = timeout;
    }

    public static String getOverseaFilePath() {
        return sOverseaFilePath;
    }

    public static void setOverseaFilePath(String path) {
        sOverseaFilePath = path;
    }

    public static String getInnerDnsServerIp() {
        return sInnerDnsServerIp;
    }

    public static void setInnerDnsServerIp(String ip) {
        sInnerDnsServerIp = ip == null ? "" : ip;
    }

    public static void clearInnerDnsServerIp() {
        sInnerDnsServerIp = "";
    }

    public static String getDnsChannel() {
        return DNS_CHANNEL;
    }

    /**
     * The cloud's recursive-resolution token; nothing in this SDK fetches one.
     */
    public static String getDnsHdk() {
        return "";
    }

    public static String getHttpDnsUrl(HttpUrlConfig config, String domain) {
        return buildUrl(config, domain, "A");
    }

    public static String getHttpDnsInet6Url(HttpUrlConfig config, String domain) {
        return buildUrl(config, domain, "AAAA");
    }

    private static String buildUrl(HttpUrlConfig config, String domain, String type) {
        return (config.isHttps() ? "https://" : "http://") + config.mAddr + "/resolve?name=" + Uri.encode(domain)
                + "&type=" + type + "&id=" + Uri.encode(config.id);
    }

    /**
     * A server entry with a key belongs to a cooperator account.
     */
    public static boolean isIsCooperator(String key) {
        return !TextUtils.isEmpty(key);
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        sRemoteConfigProvider = provider;
    }
}
