/*
 * Builds HttpUrlConfigs from three kinds of input: a fixed server address, the overseas
 * cloud-control response, and tokens decoded by native code. Each creator returns null rather than
 * an empty set when parsing yields no entries. The token paths share getHashFromToken to take the
 * hash part from a token.
 */
package com.jalnovel.oversea.httpdns.plugin;

import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;
import com.jalnovel.oversea.httpdns.cloud.CloudCtlRet;
import com.jalnovel.oversea.httpdns.cloud.OverseaCloud;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfig;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;

public final class HttpUrlConfigsCreator
{
    /*
     * 海外区，内嵌的Httpdns服务器ip（可带端口，格式 ip:port）
     */
    public static HttpUrlConfigs createInnerDnsConfigs(String serverIp) {
        if(TextUtils.isEmpty(serverIp)) {
            return null;
        }

        //check server ip's format, if its ":", then it has port.
        String[] ipArray = serverIp.split(":");
        String ip = "";
        String port = "";
        if(ipArray.length >= 2) {
            ip = ipArray[0];
            port = ipArray[1];
        } else {
            ip = serverIp;
        }

        // A one-element JSON array holding the bare ip plus the dns id and key from ConfigManager.
        // fromJson parses it with source 2 and an empty hash.
        String dnsConfigJson = "[{"
                + "\"ip\":\"" + ip + "\","
                + "\"id\":\"" + ConfigManager.getDnsId() + "\","
                + "\"t\":\"" + ConfigManager.getDnsKey() + "\""
                +"}]";

        DnsLog.d("HttpUrlConfigsCreator createInnerDnsConfigs, serverIp:" + serverIp + ", configJson:" + dnsConfigJson);
        HttpUrlConfigs configs = HttpUrlConfigs.fromJson(2, "",dnsConfigJson);
        if(configs != null && !configs.mConfigs.isEmpty()) {
            if(!TextUtils.isEmpty(port)) { // set port
                HttpUrlConfig config = configs.mConfigs.get(0);
                config.mAddr = ip + ":" + port; // addr has port info
            }
            return configs;
        }

        return null;
    }

    /*
     * 海外的全球化云控
     */
    public static HttpUrlConfigs createOverseaConfigs(final String payload, final int retryCount, final String dnsId)
    {
        // The time spent on the cloud fetch with the given retryCount is logged and passed to
        // fromOverseaJson as timeCost.
        long startTime = System.currentTimeMillis();

        final CloudCtlRet cloudCtlRet = OverseaCloud.getOverseaCloudConfig(payload, retryCount, dnsId);

        int timeCost = (int)(System.currentTimeMillis() - startTime);
        DnsLog.d("HttpUrlConfigsCreator oversea cloud time cost:%dms, from:%s", timeCost, cloudCtlRet.getFromString());
        // The same token provides both the hash and, after native decoding, the config text. The
        // response's from value is passed along as the source.
        String token = getHashFromToken(cloudCtlRet.token);
        String configsStr = JniWrapper.decodeRecursiveConfig(cloudCtlRet.token);
        HttpUrlConfigs configs = HttpUrlConfigs.fromOverseaJson(cloudCtlRet.from, token, configsStr, timeCost);
        if(configs != null && !configs.mConfigs.isEmpty()) {
            // Report controls are attached only when the config parsed with at least one entry.
            configs.mCacheReportCtl = OverseaCloud.getCacheReportCtl();
            configs.mMainReportCtl = OverseaCloud.getMainReportCtl();
            DnsLog.d("HttpUrlConfigsCreator from " + cloudCtlRet.from + ", token:" + cloudCtlRet.token);
            return configs;
        }

        return null;
    }

    /**
     * Tries three tokens in turn and returns the first that parses to a non-empty config. The
     * order is the token stored in ConfigManager (tagged 3), then the caller's dnsHdk (tagged 2),
     * then the native default (tagged 1).
     */
    public static HttpUrlConfigs createRecursiveConfigs(String dnsHdk)
    {
        String token = ConfigManager.getDnsHdk();

        //fetch config from cloud
        if(!TextUtils.isEmpty(token)) {
            String hash = getHashFromToken(token);
            String configsStr = JniWrapper.decodeRecursiveConfig(token);
            HttpUrlConfigs configs = HttpUrlConfigs.fromJson(3, hash, configsStr);
            if(configs != null && !configs.mConfigs.isEmpty()) {
                DnsLog.d("HttpUrlConfigsCreator from cloud, token:" + token);
                return configs;
            }
        }

        //use init token
        if(!TextUtils.isEmpty(dnsHdk)) {
            String hash = getHashFromToken(dnsHdk);
            String configsStr = JniWrapper.decodeRecursiveConfig(dnsHdk);
            HttpUrlConfigs configs = HttpUrlConfigs.fromJson(2, hash, configsStr);
            if(configs != null && !configs.mConfigs.isEmpty()) {
                DnsLog.d("HttpUrlConfigsCreator from user, token:" + dnsHdk);
                return configs;
            }
        }

        // The native default is tried without an emptiness check. If it also yields nothing, the
        // method returns null.
        token = JniWrapper.getRecursiveConfig();
        String hash = getHashFromToken(token);
        String configsStr = JniWrapper.decodeRecursiveConfig(token);
        HttpUrlConfigs configs = HttpUrlConfigs.fromJson(1, hash,configsStr);
        if(configs != null && !configs.mConfigs.isEmpty()) {
            DnsLog.d("HttpUrlConfigsCreator from default, token:" + token);
            return configs;
        }

        DnsLog.d("HttpUrlConfigsCreator from none, failed to get");
        return null;
    }
    
    /**
     * Returns the second '-'-separated piece; for example, "a-b-c" gives "b". A null or empty
     * token, or one without '-', gives "".
     */
    private static String getHashFromToken(String dnsHdk) {
        if(TextUtils.isEmpty(dnsHdk)) {
            return "";
        }

        String[] values = dnsHdk.split("-");
        if(values.length < 2) {
            return "";
        }

        return values[1];
    }
}
