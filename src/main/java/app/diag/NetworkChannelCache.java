/*
 * Keeps at most one FdReporter for each index from 0 to 8 in a static map. It creates each one
 * through TunnelFactory on first request and calls getMode on it. A lock object for each index is
 * created lazily under the class lock, so creation and refresh for the same index run one at a
 * time while different indices proceed independently.
 */
package app.diag;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class NetworkChannelCache {
    private static final Map<Integer, CacheEntry> cache = new ConcurrentHashMap<>();
    private static final Object[] locks = new Object[9];  // 按通道分配锁

    private static class CacheEntry {
        public FdReporter channel;
        public long lastUsed;
    }

    public static FdReporter getChannel(Context context, int index) {
        // Any index outside 0–8 yields null, which also keeps the locks array access in bounds.
        if (!(index >= 0 && index < 9)) {
            return null;
        }
        Object lock;
        synchronized (NetworkChannelCache.class) {
            if (locks[index] == null) {
                locks[index] = new Object();
            }
            lock = locks[index];
        }

        synchronized (lock) {
            if (!cache.containsKey(index)) {
                FdReporter channel = TunnelFactory.create(index);
                CacheEntry entry = new CacheEntry();
                entry.lastUsed = System.currentTimeMillis();
                entry.channel = channel;
                // The entry is stored before getMode runs, so a later caller sees the channel even
                // if preparation reported an error.
                cache.put(index, entry);
                channel.getMode(context);
                return channel;
            }

            CacheEntry entry = cache.get(index);
            if (entry != null) {
                long currTime = System.currentTimeMillis();
                // The channel is re-prepared only when it has no network and was last prepared
                // more than 300000 ms ago. For example, prepared at t and requested at t+6 min
                // with a null network, getMode runs again and the timestamp resets. At t+4 min it
                // is returned unchanged.
                if (entry.channel != null && (entry.channel.getNetwork() == null) && (currTime - entry.lastUsed) > 5 * 60 * 1000) {
                    entry.channel.getMode(context);
                    entry.lastUsed = System.currentTimeMillis();
                }
                return entry.channel;
            } else {
                cache.remove(index);
            }
        }

        return null;
    }
}
