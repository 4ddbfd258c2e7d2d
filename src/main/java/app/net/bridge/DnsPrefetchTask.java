/*
 * Resolves each host in the manager's hosts list in turn and discards the returned addresses.
 */
package app.net.bridge;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Lightweight task that pre-resolves hostnames to warm the system DNS cache.
 */
public final class DnsPrefetchTask implements Runnable {

    public final DnsManager manager;

    public DnsPrefetchTask(DnsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            // The first UnknownHostException ends the whole loop, so hosts after it are not
            // resolved.
            for (int i = 0; i < manager.hosts.size(); i++) {
                InetAddress.getAllByName(manager.hosts.get(i));
            }
        } catch (UnknownHostException e) {
            Log.e("DnsManager", "prefetchDns exception.");
        }
    }
}
