package app.diag;

import android.content.Context;

import com.melvatia.sdk.IpGroupDelaysObserver;

/**
 * The application context of the SDK, its init time, the Unity notify switch and the observers the
 * game registered for delay results.
 */
public abstract class AppContext {
    private static volatile Context context;
    private static volatile long initTime = 0;
    private static volatile boolean notifyEnabled = true;
    private static volatile IpGroupDelaysObserver ipGroupDelaysObserver;
    private static volatile IpGroupDelaysObserver tcpDelaysObserver;
    private static volatile IpGroupDelaysObserver bindingDelaysObserver;

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        initTime = System.currentTimeMillis();
        SdkInfo.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public static void onNotifyUnity() {
        Logger.d("notify unity");
    }

    public static IpGroupDelaysObserver getIpGroupDelaysObserver() {
        return ipGroupDelaysObserver;
    }

    public static void setIpGroupDelaysObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysObserver = observer;
    }

    public static IpGroupDelaysObserver getTcpDelaysObserver() {
        return tcpDelaysObserver;
    }

    public static void setTcpDelaysObserver(IpGroupDelaysObserver observer) {
        tcpDelaysObserver = observer;
    }

    public static IpGroupDelaysObserver getBindingDelaysObserver() {
        return bindingDelaysObserver;
    }

    public static void setBindingDelaysObserver(IpGroupDelaysObserver observer) {
        bindingDelaysObserver = observer;
    }
}
