package com.melvatia.sdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.diag.Logger;
import app.diag.TaskExecutors;

/**
 * Follows connectivity changes: keeps the network type and the phone cell string of the last
 * change, its time, and tells the registered listeners when the type changed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetworkChangeListener {
        void onNetworkChange(int netType, NetworkInfoUtils.DtTypeInfo info);
    }

    private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();
    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile int cachedNetworkType = -1;
    private static volatile long lastChangeTime = 0;
    public volatile String phoneCellInfo = "-1_-1_-1_-1";
    private boolean registered = false;

    public static NetworkChangeReceiver getInstance() {
        return instance;
    }

    public static void register(NetworkChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * -1 until the first connectivity broadcast was handled.
     */
    public static int getCachedNetworkType() {
        return cachedNetworkType;
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    /**
     * Registers for connectivity broadcasts once; the sticky broadcast gives the first type.
     */
    public synchronized void registerTo(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (DeviceInfo.VersionInfo.sdkInt >= 33) {
            context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(this, filter);
        }
        registered = true;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        TaskExecutors.runBackground(new Runnable() {
            @Override
            public void run() {
                onNetworkChanged(context);
            }
        });
    }

    /**
     * The first reading only sets the type; later ones that differ count as a change.
     */
    void onNetworkChanged(Context context) {
        int netType = NetworkInfoUtils.getNetworkState(context, false);
        phoneCellInfo = TelephonyUtils.getPhoneCellInfo(context, PermissionChecker.RequestType.REQ_TYPE_ONLY_CHANGE);
        int previous = cachedNetworkType;
        cachedNetworkType = netType;
        if (previous < 0 || previous == netType) {
            return;
        }
        lastChangeTime = System.currentTimeMillis();
        Logger.i("network change " + previous + " => " + netType);
        NetworkInfoUtils.DtTypeInfo info = NetworkInfoUtils.getDtTypeInfo(context);
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChange(netType, info);
        }
    }
}
