/*
 * Keeps resolved DNS responses in two process-wide maps, one for IPv6 and one for IPv4, keyed by
 * domain and type joined with an underscore. putCache stores a valid response in the map for its
 * address family. It then schedules an ExpiryTask on DnsExecutors.executor after a shortened ttl,
 * and the task removes the entry and drops itself from pendingTasks. clearCache empties both maps
 * at once and then, from the executor, cancels every task still listed in pendingTasks.
 */
package com.jalnovel.oversea.httpdns;

import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存
 */
public final class HttpDnsCache {
    // IPV4
    private static final Map<String/*域名 + "_" + 类型*/, HttpDnsResponse> cacheV4 = new ConcurrentHashMap<>();
    // IPV6
    private static final Map<String/*域名 + "_" + 类型*/, HttpDnsResponse> cacheV6 = new ConcurrentHashMap<>();

    // 所有延迟任务
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * 将原始域名ttl转换为缓存的ttl(毫秒)
     */
    private static long scaleTtl(long originTtl) {
        // Keeps three quarters of the ttl and converts it to milliseconds, so an origin ttl of 600
        // gives 600 * 0.75 * 1000 = 450000 ms.
        return (long) (originTtl * 0.75 * 1e3);

    }

    private static String buildCacheKey(String domain, String type) {
        // Host "a.com" with type "t" gives the key "a.com_t"; the getters, putCache and ExpiryTask
        // must all build keys this way to reach the same entry.
        return domain + "_" + type;
    }

    /**
     * 获取IPV6缓存
     */
    public static HttpDnsResponse getCachedIpv6(String domain, String type) {
        return cacheV6.get(buildCacheKey(domain, type));
    }

    /**
     * 获取IPV4缓存
     */
    public static HttpDnsResponse getCachedIpv4(String domain, String type) {
        return cacheV4.get(buildCacheKey(domain, type));
    }

    /**
     * 清除所有缓存及任务
     */
    public static void clearCache() {
        DnsLog.d("Cache clean.");

        cacheV4.clear();
        cacheV6.clear();

        // The task list is walked and cleared inside an executor task, where putCache also adds to
        // it, not on the caller's thread.
        DnsExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<Runnable> it = pendingTasks.iterator();
                while (it.hasNext()) {
                    DnsExecutors.executor.cancel(it.next());
                }
                pendingTasks.clear();
            }
        });
    }

    /**
     * 缓存过期任务
     */
    private static class ExpiryTask implements Runnable {

        private final String host;
        private final String type;
        private final boolean inet6;
        private final HttpDnsResponse response;

        public ExpiryTask(String host, String type, boolean inet6) {
            this(host, type, inet6, null);
        }

        /**
         * Removes the entry only while it still holds the given response.
         */
        public ExpiryTask(String host, String type, boolean inet6, HttpDnsResponse response) {
            this.host = host;
            this.type = type;
            this.inet6 = inet6;
            this.response = response;
        }

        public ExpiryTask(String host, String type) {
            this(host, type, false);
        }

        @Override
        public void run() {
            if(!TextUtils.isEmpty(host)){
                if (inet6) {
                    DnsLog.d("Remove cache of %s(Inet6) which is expired.", buildCacheKey(host, type));
                    // With a response attached, the two-argument remove deletes the entry only
                    // while it still maps to that same response, so an older task cannot evict a
                    // newer putCache result for the same key.
                    if (response == null) {
                        cacheV6.remove(buildCacheKey(host, type));
                    } else {
                        cacheV6.remove(buildCacheKey(host, type), response);
                    }
                } else {
                    DnsLog.d("Remove cache of %s which is expired.", buildCacheKey(host, type));
                    if (response == null) {
                        cacheV4.remove(buildCacheKey(host, type));
                    } else {
                        cacheV4.remove(buildCacheKey(host, type), response);
                    }
                }
            }

            // Runs even for an empty host, so each finished task leaves the list that clearCache
            // cancels from.
            pendingTasks.remove(this);
        }
    }

    /**
     * 添加缓存并设置缓存过期任务
     */
    public static boolean putCache(final String host, final String type, final HttpDnsResponse response) {
        // Rejects a null response and one with neither IPv4 nor IPv6 addresses, returning false
        // without touching either map.
        if (TextUtils.isEmpty(host) || !HttpDnsResponse.isValid(response)) {
            return false;
        }

        final ExpiryTask task;
        // A response is IPv6 only when its first address was IPv6, so it lands in exactly one map.
        if (response.isIpv6()) {
            DnsLog.d("Cache for %s(Inet6).", buildCacheKey(host, type));
            cacheV6.put(buildCacheKey(host, type), response);
            task = new ExpiryTask(host, type, true, response);
        } else {
            DnsLog.d("Cache for %s.", buildCacheKey(host, type));
            cacheV4.put(buildCacheKey(host, type), response);
            task = new ExpiryTask(host, type, false, response);
        }

        DnsExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingTasks.add(task);
            }
        });

        // The delay comes from scaleTtl, so a response with ttl 0 has its removal scheduled with
        // no delay.
        DnsExecutors.executor.schedule(task, scaleTtl(response.getTtl()));

        return true;
    }

}
