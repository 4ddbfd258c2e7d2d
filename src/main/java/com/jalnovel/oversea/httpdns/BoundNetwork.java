package com.jalnovel.oversea.httpdns;

import android.content.Context;
import android.net.Network;

/**
 * A network that lookups and socket fds can be bound to. prepare returns 0 once the network is
 * acquired, a negative code otherwise.
 */
public interface BoundNetwork {
    int prepare(Context context);

    int unbindFd(int sock);

    int bindFdToNetId(int sock);

    String[] resolveAllOnNetwork(String host);

    Network getNetwork();

    String getTag();

    boolean checkFeatureB(Context context);

    default String[] lookup(String host) {
        return resolveAllOnNetwork(host);
    }
}
