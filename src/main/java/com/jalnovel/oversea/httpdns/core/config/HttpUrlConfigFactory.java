package com.jalnovel.oversea.httpdns.core.config;

import com.jalnovel.oversea.httpdns.plugin.HttpUrlConfigsCreator;

/**
 * The default servers: the inner DNS server when one is set, else none.
 */
public final class HttpUrlConfigFactory {

    public static HttpUrlConfigs getDefaultConfigs() {
        return createDefault();
    }

    public static HttpUrlConfigs createDefault() {
        HttpUrlConfigs configs = HttpUrlConfigsCreator.createInnerDnsConfigs(ConfigManager.getInnerDnsServerIp());
        if (configs == null) {
            configs = new HttpUrlConfigs();
            configs.mFrom = 1;
        }
        return configs;
    }
}
