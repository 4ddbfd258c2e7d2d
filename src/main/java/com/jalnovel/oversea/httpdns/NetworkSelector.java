package com.jalnovel.oversea.httpdns;

import android.content.Context;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One binding per netType, kept once its prepare succeeded. prepare may wait up to 20 s for the
 * network, so select must not run on the main thread.
 */
final class NetworkSelector {
    private static final Map<Integer, BoundNetwork> sBindings = new HashMap<Integer, BoundNetwork>();

    static synchronized BoundNetwork select(Context context, int netType) {
        BoundNetwork binding = sBindings.get(netType);
        if (binding == null) {
            binding = NetworkBindingFactory.create(netType);
            int result = binding.prepare(context);
            if (result != 0) {
                DnsLog.w("%s prepare for netType %d failed: %d", binding.getTag(), netType, result);
                return null;
            }
            sBindings.put(netType, binding);
        }
        return binding;
    }
}
