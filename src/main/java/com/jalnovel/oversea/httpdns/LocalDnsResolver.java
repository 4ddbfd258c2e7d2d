/*
 * Resolves a domain without HTTP DNS, either by BoundNetwork.lookup on a network that
 * NetworkSelector picks for netType 0 to 4, or through InetAddress.getAllByName otherwise. An
 * empty domain, a missing context or network, or any exception gives an empty DnsResult.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.net.InetAddress;

public class LocalDnsResolver implements DnsResolver<DnsResult> {
    // 解析域名指定网络, -1表示不绑定网络，系统默认选择路由前进行DNS解析(JDK缺省行为)
    private final int netType;
    private final Context context;

    public LocalDnsResolver(Context context, int netType) {
        this.context = context;
        this.netType = netType;
    }

    @Override
    public int getAttempts() {
        // No request is retried here, so the count is fixed at 0.
        return 0;
    }

    @Override
    public DnsResult resolve(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return DnsResult.empty();
        }

        DnsLog.d("LocalDns(domain:%s) start.", domain);

        try {
            if (netType > -1 && netType < 5) {
                // A bound lookup needs a context. Without one, or when no network matches netType,
                // the result is empty and the default resolver is not tried.
                if (context != null) {
                    final BoundNetwork boundNetwork = NetworkSelector.select(context, netType);
                    if (boundNetwork != null) {
                        final String[] address = boundNetwork.lookup(domain);
                        return new DnsResult(address);
                    }
                }
                return DnsResult.empty();
            } else { // 默认,缺省行为
                InetAddress[] addresses = InetAddress.getAllByName(domain);
                return DnsResponseFactory.create(addresses);
            }
        } catch (Exception e) {
            return DnsResult.empty();
        }
    }

    @Override
    public String toString() {
        return "LocalDnsImpl{" +
                '}';
    }
}
