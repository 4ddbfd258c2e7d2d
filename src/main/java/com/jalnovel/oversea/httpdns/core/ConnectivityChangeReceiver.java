package com.jalnovel.oversea.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalnovel.oversea.httpdns.HttpDnsCache;
import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * On a connectivity change the cache is emptied and every listener is told.
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    private final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<NetworkChangeListener>();

    public void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || isInitialStickyBroadcast()) {
            return;
        }
        DnsLog.i("Network changed");
        HttpDnsCache.clearCache();
        for (NetworkChangeListener listener : listeners) {
            try {
                listener.onChange();
            } catch (Throwable e) {
                DnsLog.w(e, "NetworkChangeListener failed");
            }
        }
    }
}
