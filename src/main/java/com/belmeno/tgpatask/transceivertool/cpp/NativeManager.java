/*
 * Wraps a native ICMP ping and traceroute library behind a lazily created singleton. A static
 * initializer loads the native library, falling back to a second library name, and records the
 * outcome in a flag. Every public wrapper checks that flag before calling its native counterpart.
 * Each wrapper derives the IP version from the host string and turns a native failure into an
 * empty string or false. A continuous ping runs from addPing until removePing is called with the
 * same host.
 */
package com.belmeno.tgpatask.transceivertool.cpp;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

public class NativeManager {
    public static final int IPV4 = 0;
    public static final int IPV6 = 1;
    /**
     * Set only by the static initializer; when false, every wrapper logs and returns an empty
     * result without reaching a native method.
     */
    private static boolean transceiverLibAvailable = false;
    private static NativeManager instance = null;

    private NativeManager() {
    }

    private native boolean closeICMPSock(int sockFd);

    private native int createICMPSock(int ipVersion);

    public native String getKey();

    /**
     * The instance is created on the first call and reused afterwards; it has no state of its own,
     * so all wrappers behave the same whichever reference is used.
     */
    public static NativeManager getInstance() {
        if (instance == null) {
            instance = new NativeManager();
        }

        return instance;
    }

    /**
     * Unlike the other native calls, this one delivers results through the callback, and its
     * boolean only reports whether the run was started.
     */
    private native boolean runContinuePing(int ipVersion, String host, byte[] payload, int interval, int timeout, NativeCallback callback);

    private native String runLossPing(int ipVersion, String host, byte[] payload, int count, int interval, int timeout);

    private native String runMultiSocketPing(int ipVersion, String host, byte[] payload, int count, int interval, int timeout);

    private native String runPing(int ipVersion, String host, byte[] payload, int count, int interval, int timeout, int extra);

    private native String runTracert(int ipVersion, String host, byte[] payload, int count, int interval, int timeout, int extra);

    private native void stopContinuePing(String host);

    /**
     * Returns false when the library is missing or when the native call throws an Exception.
     */
    public boolean addPing(String host, byte[] payload, int interval, int timeout, NativeCallback callback) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return false;
        } else {
            try {
                // hosts without a dot are treated as IPv6
                return this.runContinuePing(host.contains(".") ? 0 : 1, host, payload, interval, timeout, callback);
            } catch (Exception e) {
                return false;
            }
        }
    }

    public String lossPing(String host, byte[] payload, int count, int interval, int timeout) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return "";
        } else {
            try {
                return this.runLossPing(host.contains(".") ? 0 : 1, host, payload, count, interval, timeout);
            } catch (Throwable e) {
                // An empty string stands both for a missing library and for any Throwable from the
                // native call.
                return "";
            }
        }
    }

    public String multiSocketPing(String host, byte[] payload, int count, int interval, int timeout) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return "";
        } else {
            try {
                return this.runMultiSocketPing(host.contains(".") ? 0 : 1, host, payload, count, interval, timeout);
            } catch (Throwable e) {
                return "";
            }
        }
    }

    public String ping(String host, byte[] payload, int count, int interval, int timeout) {
        // Delegates with extra fixed at -1.
        return this.ping(host, payload, count, interval, timeout, -1);
    }

    public String ping(String host, byte[] payload, int count, int interval, int timeout, int extra) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return "";
        } else {
            try {
                return this.runPing(host.contains(".") ? 0 : 1, host, payload, count, interval, timeout, extra);
            } catch (Throwable e) {
                return "";
            }
        }
    }

    /**
     * The native stop call receives only the host string, so it must be the same string that was
     * passed to addPing.
     */
    public void removePing(String host) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
        } else {
            this.stopContinuePing(host);
        }
    }

    public String tracert(String host, byte[] payload, int count, int interval, int timeout, int extra) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return "";
        } else {
            try {
                return this.runTracert(host.contains(".") ? 0 : 1, host, payload, count, interval, timeout, extra);
            } catch (Throwable e) {
                return "";
            }
        }
    }

    static {
        try {
            // The "transceiver" library is tried first and "gcloudcore" only if that fails; the
            // flag becomes true for either one and does not record which one loaded.
            System.loadLibrary("transceiver");
            transceiverLibAvailable = true;
            LogUtil.i(ConfigConsts.LOG_TAG, "load transceiver so success");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.d(ConfigConsts.LOG_TAG, "load transceiver so failed, try to load gcloudcore");
            try {
                System.loadLibrary("gcloudcore");
                transceiverLibAvailable = true;
                LogUtil.i(ConfigConsts.LOG_TAG, "load gcloudcore so success");
            } catch (UnsatisfiedLinkError e1) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("load gcloudcore so failed:%s", e1.toString()));
                transceiverLibAvailable = false;
            }
        }
        // This runs during class initialization, before getInstance can be reached, so the first
        // getInstance call still creates the instance.
        instance = null;
    }
}
