/*
 * Ties native cache clearing to network changes. The init call registers the connectivity receiver
 * with the application Context, then adds a listener whose onChange calls the native clearCache.
 */
package com.jalnovel.oversea.httpdns.networkchange;

import android.content.Context;

import com.jalnovel.oversea.httpdns.core.HttpDnsManager;
import com.jalnovel.oversea.httpdns.core.NetworkChangeListener;

public class Jni {
    public static native void clearCache();

    private static NetworkChangeListener sListener;

    public static void initDnsNetworkChangeC2j() {
        final Context context = ContextHelper.getApplicationContext();
        HttpDnsManager.initConnectivityChangeReceiver(context);

        // The listener is created once under a lock, so repeated init calls pass the same instance
        // to addConnectivityChangeCallback.
        if (sListener == null) {
            synchronized (Jni.class) {
                if (sListener == null) {
                    sListener = new NetworkChangeListener() {
                        @Override
                        public void onChange() {
                            clearCache();
                        }
                    };
                }
            }
        }
        HttpDnsManager.addConnectivityChangeCallback(sListener);
    }
}
