package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

/**
 * Refreshes TransceiverManager's network type whenever the default network changes.
 */
public class NetworkChangeMonitor {
    private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    private ConnectivityManager.NetworkCallback callback = null;
    private ConnectivityManager connectivityManager = null;

    public static NetworkChangeMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void register() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (callback != null || context == null) {
            return;
        }
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    TransceiverManager.getInstance().refreshNetworkInfo();
                }

                @Override
                public void onLost(Network network) {
                    TransceiverManager.getInstance().refreshNetworkInfo();
                }
            };
            connectivityManager.registerDefaultNetworkCallback(callback);
        } catch (Exception e) {
            callback = null;
            LogUtil.e(ConfigConsts.LOG_TAG, "register network callback failed:" + e.toString());
        }
    }

    public synchronized void unregister() {
        if (callback == null) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "unregister network callback failed:" + e.toString());
        }
        callback = null;
    }
}
