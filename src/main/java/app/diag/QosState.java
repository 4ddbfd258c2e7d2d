/*
 * Keeps process-wide QoS state in static fields that QosController reads through getVpnIp,
 * getVpnPort and getGuaranteeIps. Plain setters write the volatile fields without locking. The
 * switch map is only touched through the synchronized getSwitch and setSwitch. resetCache clears
 * the cached tunnel fields, but only once cacheTimestamp has been set.
 */
package app.diag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds runtime state for the QoS subsystem.
 * All fields are static.
 */
public abstract class QosState {

    public static volatile int qosType = -1;
    public static volatile int bindNetType = 0;
    public static volatile boolean qosEnabled = false;

    public static volatile String cachedServerIp = "";
    public static volatile String cachedRegion = "";
    public static volatile String cachedSession = "";
    public static volatile int cachedRouterPort = -1;
    public static volatile long cacheTimestamp = 0;
    public static volatile long cachedLatency = 0;
    public static volatile int retryLimit = 3;
    public static volatile boolean qosStarted = false;

    public static volatile String publicIp = "0.0.0.0";
    public static volatile String routerIp = "0.0.0.0";
    public static volatile int natType = 0;
    public static volatile String gatewayIp = "0.0.0.0";
    public static volatile long updateTime = 0;

    public static volatile String localIp = "0.0.0.0";
    public static volatile int hookState = 0;
    public static volatile boolean hookEnabled = false;

    // --- Feature switches (keys 0..8) ---
    private static Map switchMap = new HashMap();

    private static volatile String vpnIp = "0.0.0.0";
    private static volatile String vipInfo = "0.0.0.0";
    private static volatile int vpnPort = 0;

    // --- Guaranteed-route IP list ---
    private static volatile List guaranteeIpList = new Vector();

    private static volatile String speedServerIp = "0.0.0.0";
    public static String tag = "";
    public static boolean dualTunnelEnabled = true;

    public static String lastResult = "";
    public static String lastMessage = "";
    public static volatile String pendingRequest = "";
    public static volatile int lastErrorCode = -1;
    public static volatile String lastToken = "";

    public static volatile String deviceId = "";
    public static String defaultRoute = "-1_-1";
    public static boolean speedTestDone = false;

    public static int mode = 0;
    public static String currentTag = "";

    /**
     * Reset all cached credential / tunnel fields.
     */
    public static void resetCache() {
        try {
            // With a zero timestamp nothing is cleared, so vpnIp and vpnPort set earlier survive;
            // cachedRegion, vipInfo, the guaranteed list and the public and router IPs are never
            // reset here.
            if (cacheTimestamp != 0) {
                cacheTimestamp = 0;
                speedServerIp = "0.0.0.0";
                cachedServerIp = "";
                cachedSession = "";
                cachedRouterPort = -1;
                cachedLatency = 0;
                vpnIp = "0.0.0.0";
                vpnPort = 0;
                localIp = "0.0.0.0";
                hookState = 0;
                hookEnabled = false;
            }
        } catch (Exception e) {
            // silent
        }
    }

    public static synchronized void setSwitch(int key, boolean val) {
        // Keys outside 0..8 are silently ignored.
        if (key >= 0 && key < 9) {
            switchMap.put(key, val);
        }
    }

    public static void setVipInfo(String val) {
        vipInfo = val;
        Logger.f("setCachedVip: " + val);
    }

    public static void setGuaranteeIps(List val) {
        // The caller's list reference is stored directly, so later changes to it are seen by
        // QosController.
        guaranteeIpList = val;
    }

    public static synchronized boolean getSwitch(int key) {
        if (key >= 0 && key < 9) {
            Boolean flag = (Boolean) switchMap.get(key);
            // An unset key reads as true, while an out-of-range key reads as false; e.g.
            // getSwitch(3) before any setSwitch gives true, getSwitch(9) gives false.
            return flag == null ? true : flag.booleanValue();
        }
        return false;
    }

    public static String getVipInfo() {
        return vipInfo;
    }

    public static void setMode(int val) {
        mode = val;
    }

    public static void setSpeedServerIp(String val) {
        speedServerIp = val;
    }

    /**
     * Build a composite network key from current network info:
     * "publicIp#routerIp#natType#updateTime", or "" if no update time is set.
     */
    public static String getNetworkKey() {
        if (updateTime > 0) {
            return publicIp + "#" + routerIp + "#" + natType + "#" + updateTime;
        }
        return "";
    }

    public static void setVpnPort(int val) {
        vpnPort = val;
    }

    public static void setVpnIp(String val) {
        vpnIp = val;
    }

    public static String getSpeedServerIp() {
        return speedServerIp;
    }

    public static int getMode() {
        return mode;
    }

    public static String getVpnIp() {
        return vpnIp;
    }

    /**
     * Returns the shared list itself, a Vector unless setGuaranteeIps replaced it, so callers must
     * check for null.
     */
    public static List getGuaranteeIps() {
        return guaranteeIpList;
    }

    public static int getVpnPort() {
        return vpnPort;
    }
}
