// Stand-in for the engine's remote-config provider.
package com.jalnovel.oversea.httpdns.config;

import com.jalnovel.oversea.httpdns.core.config.IRemoteConfigProvider;

public class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {
}
