package com.melvatia.sdk;

import android.content.Context;
import android.os.Looper;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import app.diag.AppContext;
import app.diag.Logger;
import app.diag.TaskExecutors;

/**
 * Entry of the network-diagnosis SDK for the game.
 */
public abstract class MNAManager {
    private static volatile IpGroupDelaysObserver ipGroupDelaysObserver;

    /**
     * Keeps the application context, starts the network and signal listeners and binds the
     * engine thread (the given looper, or the main one).
     */
    public static synchronized void init(Context context, Looper engineLooper) {
        if (context == null) {
            return;
        }
        AppContext.init(context);
        NetworkInfoUtils.init(AppContext.getContext());
        TaskExecutors.init(engineLooper);
        Logger.i("MNAManager init done");
    }

    public static IpGroupDelaysObserver GetIpGroupDelaysObserver() {
        return ipGroupDelaysObserver;
    }

    public static void SetIpGroupDelaysObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysObserver = observer;
    }
}
