package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.List;

import app.diag.IpUtils;
import app.diag.Logger;

/**
 * Wi-Fi readings through WifiManager. Identifying values (BSSID, scans) pass the privacy switches
 * of PermissionChecker first.
 */
public abstract class WifiUtil {
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static WifiManager manager(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return null;
        }
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo connection(Context context) {
        try {
            WifiManager wm = manager(context);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            Logger.d("getConnectionInfo exception:" + e);
            return null;
        }
    }

    /**
     * 0..4 from the RSSI, -1 without a connection.
     */
    public static int getWifiSignalLevel(Context context) {
        WifiInfo info = connection(context);
        return info == null ? -1 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * The RSSI in dBm, -1 without a connection.
     */
    public static int getWifiSignalLevelFallback(Context context) {
        WifiInfo info = connection(context);
        return info == null ? -1 : info.getRssi();
    }

    /**
     * ifaceName the BSSID (or "-1" when not allowed), ifaceSpeed the RSSI, ifaceFlags the level,
     * ifaceState the link speed, ifaceMtu the frequency.
     */
    public static void fillWifiInfo(Context context, NetworkInfoUtils.NetStateInfo info, PermissionChecker.RequestType reqType) {
        if (info == null || !PermissionChecker.checkWifiInfoPermission(context, reqType)) {
            return;
        }
        WifiInfo wifiInfo = connection(context);
        if (wifiInfo == null) {
            return;
        }
        if (PermissionChecker.checkBssidPermission(context, reqType) && wifiInfo.getBSSID() != null) {
            info.ifaceName = wifiInfo.getBSSID();
        }
        info.ifaceSpeed = wifiInfo.getRssi();
        info.ifaceFlags = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        info.ifaceState = wifiInfo.getLinkSpeed();
        info.ifaceMtu = wifiInfo.getFrequency();
        info.wifiInfo = wifiInfo;
    }

    /**
     * The BSSID of the connected access point, "0" when not allowed or not connected.
     */
    public static String getWifiAddress(Context context) {
        String mac = getWifiMac(context);
        return mac.isEmpty() ? "0" : mac;
    }

    /**
     * The BSSID of the connected access point, "" when not allowed or not connected.
     */
    public static String getWifiMac(Context context) {
        if (!PermissionChecker.checkBssidPermission(context, PermissionChecker.RequestType.REQ_TYPE_ALWAYS)) {
            return "";
        }
        WifiInfo info = connection(context);
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /**
     * The DHCP gateway in dotted form, "0.0.0.0" when none.
     */
    public static String getWifiGatewayIp(Context context) {
        try {
            WifiManager wm = manager(context);
            DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
            if (dhcp == null || dhcp.gateway == 0) {
                return "0.0.0.0";
            }
            return IpUtils.intToIp(Integer.reverseBytes(dhcp.gateway));
        } catch (Exception e) {
            return "0.0.0.0";
        }
    }

    public static int getLinkSpeed(Context context) {
        WifiInfo info = connection(context);
        return info == null ? -1 : info.getLinkSpeed();
    }

    public static int getWifiState(Context context) {
        WifiManager wm = manager(context);
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }

    private static List<ScanResult> scanResults(Context context) {
        if (!PermissionChecker.checkWifiScanPermission(context, PermissionChecker.RequestType.REQ_TYPE_ALWAYS)) {
            return null;
        }
        try {
            WifiManager wm = manager(context);
            return wm == null ? null : wm.getScanResults();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "count_strongest level" of the last scan, "-1_-1" when not allowed.
     */
    public static String getScanSignal(Context context) {
        List<ScanResult> results = scanResults(context);
        if (results == null) {
            return "-1_-1";
        }
        int best = -1;
        for (ScanResult r : results) {
            best = Math.max(best, WifiManager.calculateSignalLevel(r.level, 5));
        }
        return results.size() + "_" + best;
    }

    /**
     * "channel_curAp_neighAp_searchAp": the connected channel, access points of the same SSID,
     * access points on the same channel, and all scanned access points; -1 fields when unknown.
     */
    public static String getWifiSignalInfo(Context context) {
        WifiInfo info = connection(context);
        int channel = info == null ? -1 : toChannel(info.getFrequency());
        List<ScanResult> results = scanResults(context);
        if (results == null) {
            return channel + "_-1_-1_-1";
        }
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        int same = 0;
        int neighbours = 0;
        for (ScanResult r : results) {
            if (ssid.equals(r.SSID)) {
                same++;
            }
            if (toChannel(r.frequency) == channel) {
                neighbours++;
            }
        }
        return channel + "_" + same + "_" + neighbours + "_" + results.size();
    }

    private static int toChannel(int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            return frequency == 2484 ? 14 : (frequency - 2407) / 5;
        }
        if (frequency >= 4900 && frequency <= 5900) {
            return (frequency - 5000) / 5;
        }
        return -1;
    }

    /**
     * "wlan2" when the device has that interface (the third Wi-Fi), else "".
     */
    public static String getWlan2Iface() {
        try {
            return NetworkInterface.getByName("wlan2") != null ? "wlan2" : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean is5GhzConnected(Context context) {
        WifiInfo info = connection(context);
        return info != null && info.getFrequency() >= 4900 && info.getFrequency() <= 5900;
    }
}
