package com.jalnovel.oversea.httpdns.cloud;

import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

/**
 * Keeps the oversea cloud-control settings. The cloud-control server is not queried from here: the
 * token the caller set is the config token.
 */
public final class OverseaCloud {
    private static volatile String sPackageName = "";
    private static volatile String sCloudCtlIp = "";
    private static volatile String sToken = "";
    private static volatile boolean sBackupOpen = false;

    public static void setOverseaPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static void setOverseaCloudCtlIp(String ip, String token) {
        sCloudCtlIp = ip;
        sToken = token == null ? "" : token;
    }

    public static void setOverseaToken(String token) {
        sToken = token == null ? "" : token;
    }

    public static void setCloudCtlBackupOpen(boolean open) {
        sBackupOpen = open;
    }

    public static CloudCtlRet getOverseaCloudConfig(String appId, int timeoutMs, String cacheFilePath) {
        DnsLog.d("OverseaCloud config for app %s, package %s, ctl ip %s, backup %b", appId, sPackageName, sCloudCtlIp,
                sBackupOpen);
        String token = sToken;
        return new CloudCtlRet(token, TextUtils.isEmpty(token) ? 0 : 2);
    }

    public static boolean getCacheReportCtl() {
        return false;
    }

    public static boolean getMainReportCtl() {
        return true;
    }
}
