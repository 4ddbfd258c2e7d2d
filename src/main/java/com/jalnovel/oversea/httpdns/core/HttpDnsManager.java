/*
 * Static entry point for HTTP DNS lookups. init stores the app id, dns id and key, the timeout and
 * a cache path in ConfigManager, and registers a connectivity receiver that sets the application
 * context later calls depend on. getAddrByName runs a DnsLookupTask on the calling thread and may
 * report the outcome through ReportManager and ReportSender. It returns the IPv4 and IPv6 results
 * plus an underscore-joined extension string.
 */
package com.jalnovel.oversea.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;
import com.jalnovel.oversea.httpdns.base.report.ReportManager;
import com.jalnovel.oversea.httpdns.CommonRequestParams;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;
import com.jalnovel.oversea.httpdns.core.config.IRemoteConfigProvider;
import com.jalnovel.oversea.httpdns.DnsLookupTask;
import com.jalnovel.oversea.httpdns.ReportSender;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {
    public static final String WIFI = "wifi";
    public static final String CELLULAR = "cellular";
    private static Context sAppContext;
    private static ConnectivityChangeReceiver sReceiver;
    /**
     * Set only at the end of an init that threw nothing. It is volatile, so other threads see the
     * change without taking the class lock.
     */
    public static volatile boolean sInited = false;

    /**
     * 初始化，不带dnsId和dnsKey.
     */
    public static void init(Context appContext, String appId, boolean isDebug, int timeOut) {
        HttpDnsManager.init(appContext, appId, null, null, isDebug, timeOut);
    }

    /**
     * 初始化网络监听和配置.
     */
    public synchronized static void init(Context appContext, String appId, String dnsId,
                                         String dnsKey, boolean isDebug, int timeOut) {
        try {
            // Registering the receiver first sets sAppContext, which getAddrByName checks before
            // any lookup. An exception anywhere in this block is swallowed and leaves sInited
            // false.
            initConnectivityChangeReceiver(appContext);
            if (isDebug)
                DnsLog.setLogLevel(3);
            ConfigManager.setAppId(appId);
            ConfigManager.setDnsId(dnsId);
            ConfigManager.setDnsKey(dnsKey);
            ConfigManager.setTimeout(timeOut);
            String filePath = appContext.getFilesDir().getAbsolutePath() + "/HttpDNS";
            ConfigManager.setOverseaFilePath(filePath);
            DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s", appContext, appId, timeOut,
                    "2.1.01.187", "06129fba");
            sInited = true;
        } catch (Exception e) {
        }
    }

    /**
     * If no receiver exists yet, the listener is silently dropped, so this call must come after
     * init.
     */
    public synchronized static void addConnectivityChangeCallback(NetworkChangeListener ncc) {
        if (sReceiver != null) {
            sReceiver.addListener(ncc);
        }
    }

    /**
     * 解析域名
     *
     * @param pluginName 插件名，用于上报
     * @param hostName   host
     * @param timeoutMs  超时时间，小于等于0时使用配置的超时时间
     * @param configs    配置类
     * @return 解析结果数组：[0]=v4结果， [1]= v6结果， [2]=扩展信息
     */
    public static String[] getAddrByName(String pluginName, String hostName, String isCache, int timeoutMs,
                                         boolean reportCache, HttpUrlConfigs configs) {
        // Without init, or with an empty host name, no lookup runs and a fixed result is returned
        // in the same seven-field shape as expacket.
        if (sAppContext == null || TextUtils.isEmpty(hostName)) {
            return new String[] {"0", "0", "500_302_500_302_0_0_0"};
        }
        try {
            hostName = hostName.trim();
            // A zero or negative timeout falls back to the configured one. For example, a
            // configured 2000 ms with 300 ms already spent in HttpsCloud leaves 1700 ms for the
            // task.
            if (timeoutMs <= 0) {
                timeoutMs = ConfigManager.getTimeout();
            }
            // 减去HttpsCloud已耗费的时间
            timeoutMs -= configs.mHttpsCloudTimeCost;

            DnsLookupTask task = new DnsLookupTask(sAppContext, ConfigManager.getDnsChannel(), hostName, isCache,
                    timeoutMs, reportCache, configs);
            // This blocks the caller for as long as the lookup takes.
            task.run();
            Map<String, String> errorCodeMap = task.getReportMap();

            // A report is sent only when the first config entry is enabled and the main report
            // switch is on. The result is returned either way.
            if (configs.mConfigs.get(0).isEnabled() && configs.mMainReportCtl) {
                reportDns(hostName, task.getAddrDetail(), task.getUseTimeMillis(), errorCodeMap, pluginName,
                        configs.mCacheReportCtl);
            }

            // results holds the v4 and v6 answers. The extension string joins seven fields, and a
            // key missing from the report map appears as the text null.
            String[] results = task.getResults();
            // 扩展信息: A/AAAA劫持标记和错误码、总耗时、hdk_ip、来源
            String expacket = errorCodeMap.get("dns_hijack") + "_" + errorCodeMap.get("hdns_a_err_code") + "_"
                    + errorCodeMap.get("dns_4a_hijack") + "_" + errorCodeMap.get("hdns_4a_err_code") + "_"
                    + errorCodeMap.get("dns_total_time_ms") + "_" + errorCodeMap.get("hdk_ip") + "_" + configs.mFrom;
            return new String[] {results[0], results[1], expacket};
        } catch (Throwable e) {
            // Any Throwable, including one from a null configs, ends in the fixed fallback result
            // instead of propagating.
            DnsLog.w(e, "GetAddrByName failed");
        }
        return new String[] {"0", "0", "500_305_500_305_0_0_0"};
    }

    public synchronized static void initConnectivityChangeReceiver(final Context context) {
        if (context != null && sReceiver == null) {
            DnsLog.i("initConnectivityChangeReceiver");
            sAppContext = context.getApplicationContext();
            stopConnectivityChangeListener();
            sReceiver = new ConnectivityChangeReceiver();
            sAppContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void reportDns(String hostName, String detail, long useTimeMillis, Map<String, String> errorCodeMap,
                                  String pluginName, boolean reportCache) {
        if (sAppContext == null) {
            return;
        }
        if (errorCodeMap == null) {
            errorCodeMap = new HashMap<String, String>();
        }

        DnsLog.d("Report::: GCloudDns version: %s(%s), Try to report %s", "2.1.01.187",
                "06129fba", "HDNSGetHostByName");
        // 公共上报信息
        errorCodeMap.putAll(new CommonRequestParams(sAppContext).getCommonParams());
        // The common request parameters have been merged in and override lookup keys with the same
        // name. Every entry is logged at debug level.
        for (Map.Entry<String, String> entry : errorCodeMap.entrySet()) {
            DnsLog.d("Report::: %s: %s", entry.getKey(), entry.getValue());
        }
        // A cached answer, marked by an isCache value of 1 or true, is dropped unless reportCache
        // is set, and the monitor report is skipped as well.
        if (errorCodeMap.containsKey("isCache")) {
            String value = errorCodeMap.get("isCache");
            if (!reportCache && ("1".equals(value) || "true".equals(value))) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }
        if (pluginName != null && !pluginName.isEmpty())
            errorCodeMap.put("plugin_name", pluginName);
        DnsLog.d("Report::: do report domain: %s, addrs: %s, useTimeMills: %d", hostName, detail, useTimeMillis);
        // The same map goes to the ReportManager reporters and to ReportSender, and a separate
        // monitor event follows.
        ReportManager.report(2, 3, "HDNSGetHostByName", errorCodeMap);
        ReportSender.send(errorCodeMap);
        // 上报监控
        reportMonitor(hostName, detail, useTimeMillis);
    }

    private static void reportMonitor(String hostName, String detail, long useTimeMillis) {
        Map<String, String> data = new HashMap<String, String>();

        data.put("componentName", "HTTPDNS");
        data.put("componentVersion", "2.1.01.187");
        data.put("methodName", "getAddrByName");
        data.put("methodParams", hostName);
        // A detail of exactly 0;0 gives resultCode 0. Any other detail, including null, gives 1.
        if ("0;0".equals(detail)) {
            data.put("resultCode", "0");
        } else {
            data.put("resultCode", "1");
        }
        data.put("resultData", detail);
        data.put("methodType", "1");
        data.put("duration", String.valueOf(useTimeMillis));
        ReportManager.report(2, 3, "monitor", data);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    private static void stopConnectivityChangeListener() {
        // A successful unregister clears sReceiver, so a new receiver can be created. If
        // unregister throws, sReceiver stays set.
        if (sReceiver != null && sAppContext != null) {
            try {
                sAppContext.unregisterReceiver(sReceiver);
                sReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    public static void setOpenId(String openId) {
        ConfigManager.setOpenId(openId);
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        ConfigManager.setRemoteConfigProvider(provider);
    }
}
