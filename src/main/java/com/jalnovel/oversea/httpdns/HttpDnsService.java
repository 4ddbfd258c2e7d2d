/*
 * Implements IHttpDnsService as a facade over the HttpDnsResolver singleton. Construction installs
 * the platform message channel and adds log nodes; init forwards the settings, attaches the shared
 * remote-config provider and sets sIsInit. Each lookup first chooses an HttpUrlConfigs: an inner
 * DNS server address from ConfigManager wins when it yields configs, recursive lookups next try a
 * token-based config, and the oversea config is the last fallback. A null or empty domain gets a
 * fixed placeholder reply without reaching the resolver.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;

import com.jalnovel.oversea.httpdns.base.log.AndroidLogNode;
import com.jalnovel.oversea.httpdns.cloud.OverseaCloud;
import com.jalnovel.oversea.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;
import com.jalnovel.oversea.httpdns.core.config.IRemoteConfigProvider;
import com.jalnovel.oversea.httpdns.log.GCloudLogNode;
import com.jalnovel.oversea.httpdns.platform.IMessageChannelConfig;
import com.jalnovel.oversea.httpdns.platform.Platform;
import com.jalnovel.oversea.httpdns.plugin.HttpUrlConfigsCreator;
import com.jalnovel.oversea.httpdns.test.JniWrapper;
import com.jalnovel.oversea.httpdns.test.TestLogPublisher;

public final class HttpDnsService implements IHttpDnsService {

    /**
     * Created once at class load and attached to the resolver by each init call.
     */
    private static IRemoteConfigProvider sRemoteConfigProvider = new GCloudCoreRemoteConfigProvider();

    /**
     * Each new instance installs the channel again and calls addLogNode three more times on the
     * shared resolver.
     */
    public HttpDnsService() {
        // install platform
        Platform.install(new IMessageChannelConfig() {

            @Override
            public Class getJniClass() {
                return JniWrapper.class;
            }

            @Override
            public String getUnityGameObjectName() {
                return "HTTPDNSCallbackGameObj";
            }
        });
        // add log node
        HttpDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        HttpDnsResolver.getInstance().addLogNode(new GCloudLogNode());

        // for test
        HttpDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public void init(Context context, String channel, String zone, String appkey, boolean isOpen, int env ) {
        HttpDnsResolver.getInstance().init(context, channel, zone, appkey, isOpen, env);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);

        OverseaCloud.setOverseaPackageName(context.getPackageName());
        sIsInit = true;
    }

    @Override
    public void init(Context context, String appId, boolean isOpen, int env) {
        HttpDnsResolver.getInstance().init(context, appId, isOpen, env);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);

        OverseaCloud.setOverseaPackageName(context.getPackageName());
        sIsInit = true;
    }

    @Override
    public String getAddrByName(String domain) {
        // An empty transport type is passed on to the resolver.
        return getAddrByName(domain, "");
    }

    @Override
    public String getAddrByName(String domain, String transportType) {
        // The configured timeout only shapes the chosen configs; it is not passed on as a separate
        // argument.
        int timeout = ConfigManager.getTimeout();
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigs(timeout);
        return HttpDnsResolver.getInstance().getAddrByName(domain, transportType, httpUrlConfigs);
    }

    /**
     * 将新的ctl ip和token设置到httpdns内
     * @param ip ip
     * @param token token
     * @return 0 is success, other is failure
     */
    @Override
    public int setOverseaCloudIp(String ip, String token) {
        // No validation is done here, and the result is always 0.
        OverseaCloud.setOverseaCloudCtlIp(ip, token);
        return 0;
    }

    /**
     * 将外层传入的token值设置给httpdns
     * @param token token
     * @return 0 is success, other is failure
     */
    @Override
    public int setOverseaToken(String token) {
        OverseaCloud.setOverseaToken(token);
        return 0;
    }

    /**
     * 保存递归解析的token
     * @param token token
     * @return 0 is success, other is failure
     */
    @Override
    public int setRecursiveToken(String token) {
        // Stored statically and read on each recursive lookup, so a new token affects only later
        // calls; it starts as "".
        sRecursiveTokenFromUser = token;
        return 0;
    }

    @Override
    public int setCloudCtlBackupOpen(boolean open) {
        OverseaCloud.setCloudCtlBackupOpen(open);
        return 0;
    }

    /**
     * Example: an inner address is set and the creator returns non-empty configs, so those are
     * used. With an empty address, or a null or empty result, the oversea configs built from the
     * app id, timeout and file path are used.
     */
    private HttpUrlConfigs getHttpUrlConfigs(int timeout) {
        // check whether set effective domestic dns server ip
        String domesticDnsServerIp = ConfigManager.getInnerDnsServerIp();
        if (!domesticDnsServerIp.isEmpty()) {
            HttpUrlConfigs configs = HttpUrlConfigsCreator.createInnerDnsConfigs(domesticDnsServerIp);
            if (configs != null && !configs.mConfigs.isEmpty()) {
                return configs;
            }
        }
        return HttpUrlConfigsCreator.createOverseaConfigs(ConfigManager.getAppId(), timeout,
                ConfigManager.getOverseaFilePath());
    }

    /**
     * @param timeout timeout
     * @return http url config
     * @note 递归解析使用的http url config
     */
    private HttpUrlConfigs getHttpUrlConfigsForRecursive(int timeout) {
        // Three tiers: inner DNS configs, then token-based recursive configs, then oversea
        // configs. timeout matters only in the last tier.
        String domesticDnsServerIp = ConfigManager.getInnerDnsServerIp();
        if (!domesticDnsServerIp.isEmpty()) {
            HttpUrlConfigs configs = HttpUrlConfigsCreator.createInnerDnsConfigs(domesticDnsServerIp);
            if (configs != null && !configs.mConfigs.isEmpty()) {
                return configs;
            }
        }
        HttpUrlConfigs recursiveConfigs = HttpUrlConfigsCreator.createRecursiveConfigs(sRecursiveTokenFromUser);
        if (recursiveConfigs != null) {
            return recursiveConfigs;
        }
        return HttpUrlConfigsCreator.createOverseaConfigs(ConfigManager.getAppId(), timeout,
                ConfigManager.getOverseaFilePath());
    }

    @Override
    public int checkDnsResultFromHttp(String domain) {
        return HttpDnsResolver.getInstance().checkDnsResultFromHttp(domain);
    }

    @Override
    public void getAddrByNameAsync(final String domain, final String transferId) {
        // Starts a new thread per call and posts "OnHttpDnsResponse:<ip>;<domain>;<transferId>",
        // so the caller can match the reply to its request by transferId.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = getAddrByName(domain);
                Platform.sendMessage("OnHttpDnsResponse:" + ip + ";" + domain + ";" + transferId);
            }
        }).start();
    }

    @Override
    public String getDnsDetail(String domain) {
        return HttpDnsResolver.getInstance().getDnsDetail(domain);
    }

    @Override
    public String getHostByName(String domain, String transportType, int timeout) {
        return getHostByNameInChannel(domain, transportType, "", timeout);
    }

    @Override
    public String getHostByNameForAll(String domain, String transportType, int timeout) {
        // A null or empty domain yields "0;0"; the ErrCode variants add a third field, -1.
        if (domain == null || domain.isEmpty()) {
            return "0;0";
        }
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigs(timeout);
        // An empty channel is passed, just as getHostByName does through getHostByNameInChannel.
        return HttpDnsResolver.getInstance().getHostByNameForAll("", domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public String getHostByNameForAllRecursive(String domain, String transportType, int timeout) {
        if (domain == null || domain.isEmpty()) {
            return "0;0";
        }
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigsForRecursive(timeout);
        return HttpDnsResolver.getInstance().getHostByNameForAllRecursive("", domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public String getHostByNameForAllRecursiveErrCode(String domain, String transportType, int timeout) {
        // Three-field placeholder carrying -1 as the error code.
        if (domain == null || domain.isEmpty()) {
            return "0;0;-1";
        }
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigsForRecursive(timeout);
        return HttpDnsResolver.getInstance().getHostByNameForAllRecursiveErrCode("", domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public String getHostByNameInChannel(String domain, String transportType, String
            channel, int timeout) {
        if (domain == null || domain.isEmpty()) {
            return "0;0";
        }

        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigs(timeout);
        return HttpDnsResolver.getInstance().getHostByName(channel, domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public String getHostByNameRecursive(String domain, String transportType, int timeout) {
        if (domain == null || domain.isEmpty()) {
            return "0;0";
        }
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigsForRecursive(timeout);
        return HttpDnsResolver.getInstance().getHostByNameRecursive("", domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public String getHostByNameRecursiveErrCode(String domain, String transportType, int timeout) {
        if (domain == null || domain.isEmpty()) {
            return "0;0;-1";
        }
        HttpUrlConfigs httpUrlConfigs = getHttpUrlConfigsForRecursive(timeout);
        return HttpDnsResolver.getInstance().getHostByNameRecursiveErrCode("", domain, transportType, timeout, httpUrlConfigs);
    }

    @Override
    public void setBridge(long editorGCharArray) {
        // The long value is handed to Platform unchanged.
        Platform.setMsgBridgePtr(editorGCharArray);
    }

    /*
     * brief: Set inner dns server ip
     * param: ip - dns server ip
     * return: 0 is success. -10 is param status error
     */
    @Override
    public int setInnerDnsServerIp(String ip) {
        // Rejects only null or empty input with -10; the address format is not checked.
        if (ip == null || ip.isEmpty()) {
            return -10;
        } else {
            ConfigManager.setInnerDnsServerIp(ip);
        }
        return 0;
    }

    @Override
    public void setUseDomesticDns(boolean isUseDomestic) {
        // true stores a fixed server address and ignores the returned code; false clears it, so
        // lookups fall back to the later tiers.
        if (isUseDomestic) {
            setInnerDnsServerIp("182.254.116.117");
        } else {
            ConfigManager.clearInnerDnsServerIp();
        }
    }

    @Override
    public boolean getState() {
        // Becomes true after either init and is not reset anywhere in this class.
        return sIsInit;
    }

    @Override
    public boolean setOpenId(String openId) {
        return HttpDnsResolver.getInstance().WGSetDnsOpenId(openId);
    }

    /**
     * Static, so the token is shared by every instance of this service.
     */
    private static String sRecursiveTokenFromUser = "";
    private static boolean sIsInit = false;
}
