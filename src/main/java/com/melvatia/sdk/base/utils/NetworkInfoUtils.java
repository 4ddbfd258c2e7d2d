/*
 * Classifies the device's connectivity into small integer codes (0 none, 1 2G, 2 3G, 3 4G, 4
 * Wi-Fi, 5 Ethernet, 6 Bluetooth, 7 5G-SA, 8 5G-NSA), reading ConnectivityManager and, for mobile
 * links, TelephonyManager and TelephonyUtils state. It also builds DtTypeInfo snapshots of every
 * available network, one slot per kind, tagged with a separate bitmask (1 VPN, 2 mobile, 4 Wi-Fi,
 * 8 Ethernet, 16 Bluetooth, 32/128 extra Wi-Fi, 256 preferred mobile), and callers must not mix
 * the two code sets. LAN terminal counting derives an address range from the gateway and netmask,
 * probes it for reachability, then counts MAC entries in the neighbour or ARP table, with a
 * thread-pool scan as fallback. Shared static state is a cached zero-id Network, the last terminal
 * count and a preferred interface name that diverts one mobile interface into the auxiliary slot.
 */
package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.diag.IpUtils;
import app.diag.Logger;
import evrovia.NetPinger;

/**
 * Network interface and type utilities.
 * Handles network type detection, DT info gathering,
 * and LAN terminal probing.
 */
public abstract class NetworkInfoUtils {

    /**
     * Lazily built by getZeroNetwork and reused afterwards; it stays null while construction keeps
     * failing, so each later call retries.
     */
    private static Network zeroNetwork;
    /**
     * Last count stored by getRouterTerminalInfo; -1 until a scan has run to completion, and not
     * reset when a later call returns early with an error code.
     */
    private static int terminalCount = -1;
    /**
     * Set through setPreferredInterface and compared exactly against interface names; an empty
     * string disables the auxiliary mobile slot.
     */
    private static String preferredInterface = "";

    static {
        Pattern.compile("\\d+$");
    }

    /**
     * Always asks ConnectivityManager afresh; passing false skips the cache kept by
     * NetworkChangeReceiver.
     */
    public static int getCurrentNetworkType(Context cxt) {
        return getNetworkState(cxt, false);
    }

    public static boolean isEthernetNetwork(Context cxt) {
        return isEthernetType(getCurrentNetworkType(cxt));
    }

    public static boolean isWifiNetwork(Context cxt) {
        return isWifiType(getCurrentNetworkType(cxt));
    }

    /**
     * True only for 4G and the two 5G codes, so 2G and 3G links return false here even though
     * isMobileType accepts them.
     */
    public static boolean isMobileNetwork(Context cxt) {
        return isHighSpeedMobileType(getCurrentNetworkType(cxt));
    }

    public static boolean isNoNetwork(Context cxt) {
        return isNoNetworkType(getCurrentNetworkType(cxt));
    }

    /**
     * True when there is no network (0) or the link is 2G (1).
     */
    public static boolean isDataNetwork(Context cxt) {
        return isUnknownOrLowSpeedType(getCurrentNetworkType(cxt));
    }

    public static boolean isWifiType(int type) {
        return type == 4;
    }

    /**
     * Accepts every cellular code, 2G through 5G, and is the test used to reject mobile links
     * before a LAN scan.
     */
    public static boolean isMobileType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 7 || type == 8;
    }

    public static boolean isHighSpeedMobileType(int type) {
        return type == 3 || type == 7 || type == 8;
    }

    public static boolean isEthernetType(int type) {
        return type == 5;
    }

    public static boolean isNoNetworkType(int type) {
        return type == 0;
    }

    public static boolean isUnknownOrLowSpeedType(int type) {
        return type == 0 || type == 1;
    }

    /**
     * Maps the integer codes used throughout this class to display names; code 0 covers both
     * unknown and disconnected, and any value outside 0 to 8 gives "unknown".
     */
    public static String getNetworkTypeName(int value) {
        switch (value) {
            case 0:
                return "unknown或无网络";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            case 4:
                return "wifi";
            case 5:
                return "ethernet";
            case 6:
                return "bluetooth";
            case 7:
                return "5G-SA";
            case 8:
                return "5G-NSA";
            default:
                return "unknown";
        }
    }

    /**
     * Wi-Fi asks WifiUtil for a level, any cellular code (1, 2, 3, 7, 8) asks TelephonyUtils, and
     * every other code, including Ethernet, gives -1.
     */
    public static int getQualityByType(Context cxt, int type) {
        if (type == 4) {
            return WifiUtil.getWifiSignalLevel(cxt);
        } else if (type != 1 && type != 2 && type != 3) {
            return (type == 7 || type == 8) ? TelephonyUtils.getSignalLevel() : -1;
        } else {
            return TelephonyUtils.getSignalLevel();
        }
    }

    /**
     * Same dispatch as getQualityByType but uses the fallback Wi-Fi level and the cellular dBm
     * reading; non-Wi-Fi, non-cellular codes give 1 rather than -1.
     */
    public static int getQualityByTypeFallback(Context cxt, int type) {
        if (type == 4) {
            return WifiUtil.getWifiSignalLevelFallback(cxt);
        } else if (type != 1 && type != 2 && type != 3) {
            return (type == 7 || type == 8) ? TelephonyUtils.getSignalDbm() : 1;
        } else {
            return TelephonyUtils.getSignalDbm();
        }
    }

    public static int getMobileNetworkClass(Context cxt) {
        return getMobileNetworkClassFromInfo(cxt, null);
    }

    /**
     * Returns the mobile class when the data switch is anything but off, or when the class is 0
     * and the SIM is not ready; otherwise -1. For example, a ready SIM with mobile data turned off
     * yields -1 whatever the radio reports.
     */
    public static int getTelephonyType(Context cxt) {
        int t = getMobileNetworkClass(cxt);
        if ((t == 0 && !TelephonyUtils.isSimCardReady(cxt))
                || TelephonyUtils.getMobileDataSwitchState(cxt) != TelephonyUtils.MobileDataState.STATE_OFF) {
            Logger.debug("MNAGetTelephonyType:" + t);
            return t;
        }
        Logger.debug("MNAGetTelephonyType:-1");
        return -1;
    }

    /**
     * Looks up the Network in the Wi-Fi slot (mask bit 4) and reads its id; gives 0 when no Wi-Fi
     * network is found, the API is below 23, or reflection fails.
     */
    public static int getWifiNetId(Context context) {
        return getNetIdFromNetwork(getNetworkByType(context, 4));
    }

    /**
     * Registers the Wi-Fi helper, the mobile signal listener and the connectivity receiver; a null
     * context registers nothing.
     */
    public static void init(Context context) {
        if (context != null) {
            WifiUtil.init(context);
            TelephonyUtils.registerMobileSignalListener(context);
            NetworkChangeReceiver.getInstance().registerTo(context);
        }
    }

    /**
     * Reports the value cached by the most recent completed getRouterTerminalInfo call; -1 means
     * no scan has finished yet.
     */
    public static int getTerminalCount() {
        return terminalCount;
    }

    /**
     * One network slot inside DtTypeInfo; fields keep their empty defaults unless getDtTypeInfo or
     * getDtTypeInfoFromIfNames fills them.
     */
    public static class DtInfo {
        public int dtType;
        public Network network;
        public String interfaceName;
        public String ip;
        public int prefixLength;
        public String gatewayIp;

        public DtInfo(int type) {
            this.network = null;
            this.interfaceName = "";
            this.ip = "";
            this.prefixLength = 0;
            this.gatewayIp = "";
            // Holds the slot's mask bit, not one of the network type codes.
            this.dtType = type;
        }

        @Override
        public String toString() {
            return "{dtType=" + this.dtType + ", network=" + this.network + ", interfaceName='" +
                    this.interfaceName + "', ip='" + this.ip + "', prefixLength=" + this.prefixLength + ", gatewayIp='" + this.gatewayIp + "'}";
        }
    }

    /**
     * Builds a fresh snapshot on each call and delegates the decision to isVpnOpenInfo.
     */
    public static boolean isVpnOpen(Context context, String str) {
        return isVpnOpenInfo(getDtTypeInfo(context), str);
    }

    /**
     * Returns "0" whenever the VPN slot holds no usable address, including when no VPN was found
     * and the address is still empty.
     */
    public static String getVpnIp(Context context) {
        DtTypeInfo info = getDtTypeInfo(context);
        return (info == null || !IpUtils.isUsableIp(info.vpnInfo.ip)) ? "0" : info.vpnInfo.ip;
    }

    /**
     * The current network type picks which slot's address is returned; for example, type 3 (4G)
     * returns mobileInfo.ip, while unmatched types give "".
     */
    public static String getDtIp(Context context) {
        return getDtTypeInfo(context).getIpByType(getCurrentNetworkType(context));
    }

    /**
     * Snapshot of all networks, one DtInfo per kind; dtTypeMask has a slot's bit set only if that
     * slot was filled, so callers can test bits before reading fields.
     */
    public static class DtTypeInfo {
        public int dtTypeMask = 0;
        public DtInfo vpnInfo = new DtInfo(1);
        public DtInfo ethInfo = new DtInfo(8);
        public DtInfo wifiInfo = new DtInfo(4);
        public DtInfo wifiAuxInfo = new DtInfo(32);
        public DtInfo wifiThirdInfo = new DtInfo(128);
        public DtInfo mobileInfo = new DtInfo(2);
        public DtInfo mobileAuxInfo = new DtInfo(256);
        public DtInfo bluetoothInfo = new DtInfo(16);

        /**
         * Takes a network type code, not a mask bit: 4 is Wi-Fi, 1 to 3 and 7 to 8 are mobile, 5
         * is Ethernet and 6 is Bluetooth; the auxiliary and VPN slots are never returned.
         */
        public String getIpByType(int type) {
            if (NetworkInfoUtils.isWifiType(type)) {
                return this.wifiInfo.ip;
            }
            if (NetworkInfoUtils.isMobileType(type)) {
                return this.mobileInfo.ip;
            }
            if (type == 5) {
                return this.ethInfo.ip;
            }
            if (type == 6) {
                return this.bluetoothInfo.ip;
            }
            return "";
        }

        @Override
        public String toString() {
            return "DtTypeInfo{dtType=" + this.dtTypeMask + ", vpn=" + this.vpnInfo +
                    ", eth=" + this.ethInfo + ", wifi=" + this.wifiInfo +
                    ", wifiAuxiliary=" + this.wifiAuxInfo + ", wifiThird=" + this.wifiThirdInfo +
                    ", mobile=" + this.mobileInfo + ", mobileAuxiliary=" + this.mobileAuxInfo +
                    ", bluetooth=" + this.bluetoothInfo + "}";
        }
    }

    /**
     * Flat record of the active link and an auxiliary interface, serialised by toString and read
     * back by parse in the same semicolon and comma layout.
     */
    public static class NetStateInfo {
        public String ifaceAuxName;
        public int ifaceAuxSpeed;
        /**
         * Expects "type;name,speed,flags,state,mtu,rssi,level;auxName,auxSpeed,...", for example
         * "4;wlan0,100,1,2,1500,-60,3;-1,65535,-1,65535,65535,65535,65535".
         */
        public static NetStateInfo parse(String input) {
            NetStateInfo info = new NetStateInfo();
            try {
                if (!TextUtils.isEmpty(input)) {
                    String[] parts = input.split(";");
                    // Fewer than three groups, or a group with fewer than seven fields, leaves the
                    // defaults in place for that part.
                    if (parts.length >= 3) {
                        info.dtType = Integer.parseInt(parts[0]);
                        String[] first = parts[1].split(",");
                        if (first.length >= 7) {
                            info.ifaceName = first[0];
                            info.ifaceSpeed = Integer.parseInt(first[1]);
                            info.ifaceFlags = Integer.parseInt(first[2]);
                            info.ifaceState = Integer.parseInt(first[3]);
                            info.ifaceMtu = Integer.parseInt(first[4]);
                            info.ifaceRssi = Integer.parseInt(first[5]);
                            info.ifaceLevel = Integer.parseInt(first[6]);
                        }
                        String[] second = parts[2].split(",");
                        if (second.length >= 7) {
                            info.ifaceAuxName = second[0];
                            info.ifaceAuxSpeed = Integer.parseInt(second[1]);
                            info.ifaceAuxFlags = Integer.parseInt(second[2]);
                            info.ifaceAuxState = Integer.parseInt(second[3]);
                            info.ifaceAuxMtu = Integer.parseInt(second[4]);
                            info.ifaceAuxRssi = Integer.parseInt(second[5]);
                            info.ifaceAuxLevel = Integer.parseInt(second[6]);
                        }
                    }
                }
            } catch (Exception ignored) {}
            // A number that fails to parse ends the parse silently, so fields set before it keep
            // their parsed values and later ones keep their defaults.
            return info;
        }

        public int ifaceAuxFlags;
        public String ifaceAuxTag;
        public int ifaceAuxState;
        public int ifaceAuxMtu;
        public int ifaceAuxRssi;
        public int ifaceAuxLevel;

        @Override
        public String toString() {
            // Writes the exact layout parse reads, so a record survives a round trip except for
            // ifaceAuxTag and wifiInfo, which are not serialised.
            return this.dtType + ";" + this.ifaceName + "," + this.ifaceSpeed + "," +
                    this.ifaceFlags + "," + this.ifaceState + "," + this.ifaceMtu + "," +
                    this.ifaceRssi + "," + this.ifaceLevel + ";" + this.ifaceAuxName + "," +
                    this.ifaceAuxSpeed + "," + this.ifaceAuxFlags + "," + this.ifaceAuxState + "," +
                    this.ifaceAuxMtu + "," + this.ifaceAuxRssi + "," + this.ifaceAuxLevel;
        }

        /**
         * -1 marks a record that was never given a network type.
         */
        public int dtType = -1;

        public String ifaceName = "-1";

        public int ifaceSpeed = 65535;

        public int ifaceFlags = -1;

        public int ifaceState = -1;

        public int ifaceMtu = -1;

        public int ifaceRssi = -1;

        public int ifaceLevel = -1;

        /**
         * Auxiliary defaults differ from the primary ones: state, MTU, RSSI and level start at
         * 65535 here but at -1 for the primary interface.
         */
        public NetStateInfo() {
            this.ifaceAuxName = "-1";
            this.ifaceAuxSpeed = 65535;
            this.ifaceAuxFlags = -1;
            this.ifaceAuxState = 65535;
            this.ifaceAuxMtu = 65535;
            this.ifaceAuxRssi = 65535;
            this.ifaceAuxLevel = 65535;
            this.ifaceAuxTag = "-1";
        }

        public boolean isWifi() {
            return isWifiType(this.dtType);
        }

        /**
         * Not covered by parse or toString; filled, if at all, by the Wi-Fi helper.
         */
        public WifiInfo wifiInfo;
    }

    /**
     * Reads the id by reflection on the private netId field; below API 23, for a null network, or
     * on any reflective failure the result is 0.
     */
    public static int getNetIdFromNetwork(Network network) {
        if (DeviceInfo.VersionInfo.sdkInt < 23) {
            return 0;
        }
        if (network == null) {
            return 0;
        }
        try {
            Field field = Network.class.getDeclaredField("netId");
            field.setAccessible(true);
            return field.getInt(network);
        } catch (Exception e) {
            Logger.debug("getNetIdFromNetwork, failed:" + e);
            return 0;
        }
    }

    /**
     * Fallback snapshot built only from interface names and IPv4 addresses, so no slot ever gets a
     * Network, prefix length or gateway here.
     */
    public static DtTypeInfo getDtTypeInfoFromIfNames(Context cxt) {
        String[] interfaces = getAllNetInterfaces();
        DtTypeInfo info = new DtTypeInfo();
        if (interfaces != null) {
            for (int i = 0; i < interfaces.length; i++) {
                String name = interfaces[i];
                // Each entry has the form "name:ip", so parts[1] is the address; an entry without
                // a colon has one part and is skipped.
                String[] parts = name.split(":");
                // Checks run in this order and the first match wins, so a name containing both
                // "tun" and "eth" counts as VPN; a later entry of the same kind overwrites an
                // earlier one.
                if (name.contains("tun")) {
                    if (parts.length > 1) {
                        info.dtTypeMask |= 1;
                        info.vpnInfo.ip = parts[1];
                        info.vpnInfo.interfaceName = name;
                    }
                } else if (name.contains("eth")) {
                    // Ethernet addresses are recorded only when no context is given or the current
                    // network is Ethernet, so an idle Ethernet port is ignored.
                    if ((cxt == null || isEthernetNetwork(cxt)) && parts.length > 1) {
                        info.dtTypeMask |= 8;
                        info.ethInfo.ip = parts[1];
                        info.ethInfo.interfaceName = name;
                    }
                } else if (name.contains("wlan0")) {
                    if (parts.length > 1) {
                        info.dtTypeMask |= 4;
                        info.wifiInfo.ip = parts[1];
                        info.wifiInfo.interfaceName = name;
                    }
                } else if (name.contains("wlan1")) {
                    if (parts.length > 1) {
                        info.dtTypeMask |= 32;
                        info.wifiAuxInfo.ip = parts[1];
                        info.wifiAuxInfo.interfaceName = name;
                    }
                } else if (name.contains("wlan2")) {
                    if (parts.length > 1) {
                        info.dtTypeMask |= 128;
                        info.wifiThirdInfo.ip = parts[1];
                        info.wifiThirdInfo.interfaceName = name;
                    }
                } else if (name.contains("rmnet")) {
                    if (parts.length > 1) {
                        // The whole "name:ip" entry must equal preferredInterface for the
                        // auxiliary slot; any other rmnet entry lands in the main mobile slot.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(preferredInterface) &&
                                name.equals(preferredInterface)) {
                            info.dtTypeMask |= 256;
                            info.mobileAuxInfo.ip = parts[1];
                            info.mobileAuxInfo.interfaceName = name;
                        } else {
                            info.dtTypeMask |= 2;
                            info.mobileInfo.ip = parts[1];
                            info.mobileInfo.interfaceName = name;
                        }
                    }
                } else if (name.contains("bt")) {
                    if (parts.length > 1) {
                        info.dtTypeMask |= 16;
                        info.bluetoothInfo.ip = parts[1];
                        info.bluetoothInfo.interfaceName = name;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Pings the gateway of the current network type and returns the delay NetPinger reports;
     * target is passed through unchanged, and any exception gives -2.
     */
    public static int pingGateway(Context cxt, int target) {
        try {
            int type = getCurrentNetworkType(cxt);
            String ip = getGatewayAddress(cxt, type);
            int val = NetPinger.pingDelay(ip, target);
            Logger.debug("pingGateway, ip: " + ip + ", avgDelay: " + val);
            return val;
        } catch (Exception e) {
            Logger.debug("pingGateway, exception:" + e.getMessage());
            return -2;
        }
    }

    /**
     * Returns -6 without ARP read permission so the caller can switch to the concurrent scan;
     * otherwise the result is at least 1.
     */
    private static int probeLanTerminals(int startIp, int endIp) {
        if (!PermissionChecker.checkArpReadPermission()) {
            return -6;
        }
        Set<String> addrs = new HashSet<>();
        int count = 0;
        int total = 0;
        // Probes at most 254 addresses, from startIp up to but not including endIp, and keeps
        // every probed address for the later MAC lookup.
        for (int i = startIp; i < endIp; i++) {
            String addr = IpUtils.intToIp(i);
            addrs.add(addr);
            // One-millisecond timeout, so the count here is only a rough floor; the neighbour
            // table lookup below usually decides the result.
            if (isReachable(addr, 1)) {
                count++;
            }
            total++;
            if (total >= 254) {
                break;
            }
        }
        try {
            // Pauses before reading the neighbour table so that entries created by the probes
            // above have time to appear; an interrupt just shortens the wait.
            Thread.sleep(2000L);
        } catch (Exception ignored) {
        }
        Map<String, String> macs = getMacsByAddresses(addrs);
        // Reachable count minus one, floored at 1, is compared with the MAC count and the larger
        // wins; for example, 5 reachable and 7 MACs gives 7, while 0 reachable and no MACs gives
        // 1.
        int result = Math.max(count - 1, 1);
        return Math.max(macs.size(), result);
    }

    /**
     * Splits the range across a fixed pool, sums the reachable hosts each task found and returns
     * that sum minus one, floored at 1.
     */
    private static int probeLanTerminalsConcurrently(int ipStart, int ipEnd, int nMaxThread) {
        int totalRange = ipEnd - ipStart;
        int nThread = nMaxThread;
        // Thread count is clamped to 1..50, so 0 becomes 1 and 80 becomes 50.
        if (nThread < 1) {
            nThread = 1;
        } else if (nThread > 50) {
            nThread = 50;
        }
        Logger.debug("getRouterTerminalInfo multipleThread init from:" + IpUtils.intToIp(ipStart) +
                "(" + ipStart + ")to:" + IpUtils.intToIp(ipEnd) + "(" + ipEnd + "), threadNum:" + nThread);
        ExecutorService executor = Executors.newFixedThreadPool(nThread);
        List<IpScanTask> tasks = new ArrayList<>();
        // Example: 254 addresses over 10 threads gives perThread 25 and remainder 4, so
        // reachTimeout is 3000 / 25 / 2 = 60 ms per address, about 1.5 s for each task.
        int perThread = totalRange / nThread;
        int remainder = totalRange % nThread;
        // fewer addresses than threads leaves perThread at 0
        int reachTimeout = 3000 / Math.max(perThread, 1) / 2;
        if (reachTimeout < 1) {
            reachTimeout = 1;
        }
        int nRemaining = remainder;
        int currentFrom = ipStart;
        // The first remainder tasks take one extra address; with the numbers above, 4 tasks of 26
        // and 6 of 25 cover exactly 254, and the last end equals ipEnd.
        while (currentFrom < ipEnd) {
            int currentEnd;
            if (nRemaining > 0) {
                nRemaining--;
                currentEnd = currentFrom + perThread + 1;
            } else {
                currentEnd = currentFrom + perThread;
            }
            Logger.debug("getRouterTerminalInfo multipleThread from:" + IpUtils.intToIp(currentFrom) +
                    "(" + currentFrom + ")to:" + IpUtils.intToIp(currentEnd) + "(" + currentEnd + "), count:" + (currentEnd - currentFrom) +
                    ", reachTimeoutMills:" + reachTimeout + ", totalMills:" + (perThread * reachTimeout));
            tasks.add(new IpScanTask(currentFrom, currentEnd, reachTimeout));
            currentFrom = currentEnd;
        }
        for (IpScanTask task : tasks) {
            executor.execute(task);
        }
        // No new work is accepted from here; the wait below bounds how long the caller blocks.
        executor.shutdown();
        // With a 60 ms probe timeout the wait is 3060 ms; tasks still running after it are
        // interrupted by shutdownNow.
        int timeout = reachTimeout + 3000;
        try {
            if (!executor.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (Exception ignored) {
            executor.shutdownNow();
        }
        int totalTerminals = 0;
        int totalSend = 0;
        // Counts are read whether or not every task finished, so a timed-out scan reports only
        // what was found before the wait ended.
        for (IpScanTask task : tasks) {
            totalTerminals += task.foundCount;
            totalSend += task.sentCount;
            Logger.info("getRouterTerminalInfo multipleThread totalTerminals:" + totalTerminals +
                    ", currentTerminals:" + task.foundCount + ", totalSend:" + totalSend +
                    ", currentSend:" + task.sentCount);
        }
        // Example: three tasks finding 2, 0 and 4 hosts give 6 - 1 = 5; a total of 0 or 1 gives 1.
        return Math.max(totalTerminals - 1, 1);
    }

    /**
     * Maps TelephonyManager network type codes to this class's codes: 0 stays 0, the listed older
     * codes become 1 (2G) or 2 (3G), 20 (NR) becomes 7, and everything else becomes 3.
     */
    private static int mapSubtypeToGeneration(int subtype) {
        switch (subtype) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return 1;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return 2;
            // Only NR maps to 5G-SA here; 5G-NSA (8) comes from the NR state check in
            // getMobileNetworkClassFromInfo instead.
            case 20:
                return 7;
            // Unlisted codes, including LTE (13) and any newer value, count as 4G.
            default:
                return 3;
        }
    }

    /**
     * Early exits return error codes: -2 for a null context, -3 on a mobile link, -4 for a gateway
     * that is not IPv4, and 1 when the ARP switch is off.
     */
    public static RouterTerminalInfo getRouterTerminalInfo(Context cxt, int nMaxThread) {
        if (cxt == null) {
            Logger.debug("getRouterTerminalInfo, context is null");
            return new RouterTerminalInfo(-2);
        }
        int type = getCurrentNetworkType(cxt);
        if (isMobileType(type)) {
            Logger.debug("getRouterTerminalInfo, current net is mobile, failed");
            return new RouterTerminalInfo(-3);
        }
        String ip = getGatewayAddress(cxt, type);
        if (!IpUtils.isValidIpv4(ip)) {
            Logger.debug("getRouterTerminalInfo, current host ip is not valid ipv4 address");
            return new RouterTerminalInfo(-4);
        }
        // With the ARP switch off the result is 1 and no scan runs, so terminalCount keeps its
        // previous value.
        if (!PermissionChecker.checkArpSwitchOpen()) {
            Logger.debug("getRouterTerminalInfo, checkLanTerminalsPermission failed, return 1");
            return new RouterTerminalInfo(1);
        }
        WifiManager mgr;
        int netmaskNetSeq = 0;
        // The DHCP netmask is read only on Wi-Fi; Ethernet and the other types always take the
        // fallback mask below.
        if (!isWifiType(type) || (mgr = (WifiManager) cxt.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)) == null) {
            netmaskNetSeq = 0;
        } else {
        netmaskNetSeq = mgr.getDhcpInfo().netmask;}
        // A zero mask would make the range the whole address space, so a fixed default mask is
        // used instead.
        if (netmaskNetSeq == 0) {
            Logger.debug("getRouterTerminalInfo, netmaskNetSeq is null");
            netmaskNetSeq = 16777215;
        }
        long start = System.currentTimeMillis();
        int gwInt = IpUtils.ipToInt(ip);
        int netmask = IpUtils.netmaskToMask(netmaskNetSeq);
        // ipStart is the first host after the network address and ipEnd the broadcast address;
        // because every loop stops before its end value, the broadcast address itself is never
        // probed.
        int ipStart = (gwInt & netmask) + 1;
        int ipEnd = ~netmask | (gwInt & netmask);
        String debugMsg = "getRouterTerminalInfo, gatewayIp:" + ip + ", netmask:" + IpUtils.maskToString(netmaskNetSeq) +
                ", startIp:" + IpUtils.intToIp(ipStart) + "(" + ipStart + "), endIp:" + IpUtils.intToIp(ipEnd) + "(" + ipEnd + ")";
        Logger.debug(debugMsg);
        Logger.saveToFile(debugMsg);
        // Caps the scan at 254 addresses so a wide subnet cannot stall the call.
        if (ipEnd - ipStart > 254) {
            ipEnd = ipStart + 254;
        }
        int ipsCnt = ipEnd - ipStart;
        // The sequential probe runs first; the concurrent scan is used only when it returns a
        // negative code, which with the shown code happens only without ARP read permission.
        int terminals = probeLanTerminals(ipStart, ipEnd);
        if (terminals < 0) {
            terminals = probeLanTerminalsConcurrently(ipStart, ipEnd, nMaxThread);
        }
        if (terminals < 0) {
            terminals = 1;
        }
        long elapse = System.currentTimeMillis() - start;
        Logger.debug("getRouterTerminalInfo, SDK_INT:" + DeviceInfo.VersionInfo.sdkInt + ", maxThreadNum:" + nMaxThread +
                ", availableIps:" + ipsCnt + ", terminals:" + terminals + ", elapse:" + elapse);
        // Only this full path updates the shared count read by getTerminalCount.
        terminalCount = terminals;
        return new RouterTerminalInfo(terminals, ipsCnt);
    }

    /**
     * Picks the table source by API level: above 32 the JNI pipe, from 29 to 32 the "ip neighbor"
     * command with the pipe as fallback when it finds nothing, and below 29 /proc/net/arp.
     */
    private static Map<String, String> getMacsByAddresses(Set<String> addrSet) {
        Map<String, String> result;
        int sdkInt = DeviceInfo.VersionInfo.sdkInt;
        if (sdkInt > 32) {
            result = getMacsFromIpNeighborPipe(addrSet);
        } else if (sdkInt >= 29) {
            result = getMacsFromIpNeighbor(addrSet);
            if (result.isEmpty()) {
                result = getMacsFromIpNeighborPipe(addrSet);
            }
        } else {
            result = getMacsFromProcArp(addrSet);
        }
        return result;
    }

    /**
     * Returns "name:ip" strings for every non-loopback IPv4 address, one entry per address, so an
     * interface with two addresses appears twice.
     */
    public static String[] getAllNetInterfaces() {
        List<String> interfaces = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            if (netInterfaces != null) {
                while (netInterfaces.hasMoreElements()) {
                    NetworkInterface ni = netInterfaces.nextElement();
                    Enumeration<InetAddress> addrs = ni.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        // IPv6 addresses are skipped, so an interface carrying only IPv6
                        // contributes no entry.
                        if (addr instanceof Inet6Address) continue;
                        String ip = addr.getHostAddress();
                        Logger.debug("getAllNetInterface, available interface:" + ni.getName() +
                                ", address:" + ip);
                        // The debug line above still logs loopback addresses; only the list
                        // excludes them.
                        if (!ni.isLoopback()) {
                            interfaces.add(ni.getName() + ":" + ip);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getAllNetInterface, exception:" + e);
        }
        Logger.debug("getAllNetInterface, all interface:" + interfaces.toString());
        int size = interfaces.size();
        if (size > 0) {
            String[] result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = interfaces.get(i);
            }
            return result;
        }
        // Returns null rather than an empty array when nothing was found, so callers must check
        // for null.
        return null;
    }

    /**
     * Rejects empty fields, the states FAILED, INCOMPLETE and NOARP, and the all-zero MAC; any
     * other state, such as REACHABLE or STALE, counts.
     */
    private static boolean isValidNeighbor(String state, String mac) {
        if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(mac)) {
            return !"FAILED".equals(state) && !"INCOMPLETE".equals(state) && !"NOARP".equals(state)
                    && !"00:00:00:00:00:00".equals(mac);
        }
        return false;
    }

    /**
     * Native code writes the neighbour table into a pipe that this method reads; an empty or null
     * address set skips the call and returns an empty map.
     */
    private static Map<String, String> getMacsFromIpNeighborPipe(Set<String> addrSet) {
        Map<String, String> result = new HashMap<>();
        if (addrSet != null && !addrSet.isEmpty()) {
            ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
            BufferedReader reader = null;
            try {
                ParcelFileDescriptor[] pipes = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor readPipe = pipes[0];
                ParcelFileDescriptor writePipe = pipes[1];
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(readPipe);
                // detachFd hands the write end's descriptor to native code, so this side no longer
                // owns it; the read end stays wrapped by inputStream.
                int exitCode = MnaJniWrapper.readIpNeighbor(writePipe.detachFd());
                if (exitCode == 0) {
                    reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] fields = line.split("\\s+");
                        if (fields.length > 4) {
                            String addr = fields[0];
                            if (addrSet.contains(addr)) {
                                String mac = fields[4];
                                String state = fields[fields.length - 1];
                                if (isValidNeighbor(state, mac)) {
                                    result.put(addr, mac);
                                }
                            }
                        }
                    }
                    Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidT getNum:" + result.size());
                } else {
                    Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidT error exitValue:" + exitCode);
                }
            } catch (Throwable e) {
                Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidT exception:" + e);
            } finally {
                // Both the stream and its reader are closed independently, and close failures are
                // swallowed so one cannot stop the other.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable ignored) {}
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable ignored) {}
                }
            }
        }
        return result;
    }

    /**
     * Runs the system "ip neighbor" command and parses its output with the same field rules as the
     * pipe reader.
     */
    private static Map<String, String> getMacsFromIpNeighbor(Set<String> addrSet) {
        Map<String, String> result = new HashMap<>();
        if (addrSet != null && !addrSet.isEmpty()) {
            Process proc = null;
            InputStream is = null;
            BufferedReader reader = null;
            try {
                proc = Runtime.getRuntime().exec("ip neighbor");
                is = proc.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ start");
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\\s+");
                    if (fields.length > 4) {
                        String addr = fields[0];
                        if (addrSet.contains(addr)) {
                            String mac = fields[4];
                            String state = fields[fields.length - 1];
                            if (isValidNeighbor(state, mac)) {
                                result.put(addr, mac);
                            }
                        }
                    }
                }
                // The exit code is read only after the output is drained; a non-zero code is
                // logged but the entries already parsed are still returned.
                int exitValue = proc.waitFor();
                if (exitValue != 0) {
                    Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ error exitValue:" + exitValue);
                }
                Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ getNum:" + result.size());
            } catch (Throwable e) {
                Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ exception:" + e);
            } finally {
                if (proc != null) {
                    try {
                        proc.destroy();
                    } catch (Throwable ignored) {}
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable ignored) {}
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable ignored) {}
                }
            }
        }
        return result;
    }

    /**
     * Reads the kernel ARP table directly; the header line never matches a probed address, so it
     * is skipped by the set lookup.
     */
    private static Map<String, String> getMacsFromProcArp(Set<String> addrSet) {
        Map<String, String> result = new HashMap<>();
        if (addrSet != null && !addrSet.isEmpty()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream("/proc/net/arp"), Charset.forName("UTF-8")), 8192);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Columns are address, hardware type, flags, MAC, mask and device; lines with
                    // four or fewer fields are ignored.
                    String[] fields = line.split("\\s+");
                    if (fields.length > 3) {
                        String addr = fields[0];
                        if (addrSet.contains(addr)) {
                            String flags = fields[2];
                            String mac = fields[3];
                            // Flags "0x0" mark an incomplete entry, so only resolved entries with
                            // a non-zero MAC are kept.
                            if (!"0x0".equals(flags) && !"00:00:00:00:00:00".equals(mac)) {
                                result.put(addr, mac);
                            }
                        }
                    }
                }
                Logger.debug("getRouterTerminalInfo getNetArp getNum:" + result.size());
            } catch (Exception e) {
                Logger.error("getRouterTerminalInfo getNetArp exception:" + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {}
                }
            }
        }
        return result;
    }

    /**
     * Returns false for an address IpUtils cannot convert, for a timeout, or when the probe
     * throws; timeout is in milliseconds.
     */
    private static boolean isReachable(String addr, int timeout) {
        boolean z = false;
        try {
            InetAddress inetAddr = IpUtils.toInetAddress(addr);
            if (inetAddr != null) {
                z = inetAddr.isReachable(timeout);
            }
        } catch (Exception e) {
            Logger.error("reachable timeout:" + addr);
        }
        return z;
    }

    /**
     * Builds a Network with id 0 through its int constructor by reflection and caches it; the
     * result is null below API 21 or when construction fails.
     */
    public static Network getZeroNetwork() {
        if (zeroNetwork != null) {
            return zeroNetwork;
        }
        if (DeviceInfo.VersionInfo.sdkInt >= 21) {
            Constructor<Network> ctor;
            try {
                ctor = Network.class.getDeclaredConstructor(Integer.TYPE);
                ctor.setAccessible(true);
                zeroNetwork = ctor.newInstance(0);
            } catch (Throwable ignored) {}
        }
        return zeroNetwork;
    }

    /**
     * Result of a terminal scan: terminals holds either a count or an error code, and availableIps
     * is the number of addresses in the scanned range, 0 for error results.
     */
    public static class RouterTerminalInfo {
        public final int terminals;
        public final int availableIps;

        public RouterTerminalInfo(int t, int ips) {
            this.terminals = t;
            this.availableIps = ips;
        }

        public RouterTerminalInfo(int t) {
            this(t, 0);
        }

        @Override
        public String toString() {
            return "RouterTerminalInfo{terminals=" + this.terminals + ", availableIps=" + this.availableIps + "}";
        }
    }

    /**
     * Scans addresses from startIp up to but not including endIp on one pool thread; the caller
     * reads foundCount and sentCount after the pool stops.
     */
    public static class IpScanTask implements Runnable {
        private int startIp;
        private int endIp;
        private int timeoutMillis;
        public int foundCount = 0;

        public IpScanTask(int from, int to, int timeout) {
            this.startIp = from;
            this.endIp = to;
            this.timeoutMillis = timeout;
        }

        /**
         * Initialised from foundCount, which is 0 at that point, and reset again when run starts.
         */
        public int sentCount = this.foundCount;

        @Override
        public void run() {
            // Only sentCount is reset, so foundCount would keep counting if the same task were run
            // twice.
            this.sentCount = 0;
            int count = 0;
            for (int i = this.startIp; i < this.endIp; i++) {
                String addr = IpUtils.intToIp(i);
                long start = System.currentTimeMillis();
                boolean reachable = NetworkInfoUtils.isReachable(addr, this.timeoutMillis);
                long elapse = System.currentTimeMillis() - start;
                if (reachable) {
                    this.foundCount++;
                    String msg = "getRouterTerminalInfo reachable Q elapse:" + elapse + ", target:" + this.timeoutMillis + ", ip:" + addr;
                    Logger.debug(msg);
                    Logger.saveToFile(msg);
                }
                this.sentCount++;
                count++;
                // Each task stops after 254 probes even if its assigned range is longer.
                if (count >= 254) {
                    break;
                }
            }
        }
    }

    /**
     * Null and empty names both clear the preference, so no mobile interface is routed to the
     * auxiliary slot.
     */
    public static void setPreferredInterface(String ifName) {
        if (ifName != null && !ifName.isEmpty()) {
            preferredInterface = ifName;
        } else {
            preferredInterface = "";
        }
    }

    /**
     * True when the VPN slot has a usable address and str either is the sentinel
     * "CHECK_ALL_VPN_IP" or contains that address as a substring, so str may list several
     * addresses in one string.
     */
    public static boolean isVpnOpenInfo(DtTypeInfo info, String str) {
        boolean result = false;
        try {
            if (info != null && IpUtils.isUsableIp(info.vpnInfo.ip)) {
                // The sentinel accepts any VPN with a usable address, whatever it is.
                if (!"CHECK_ALL_VPN_IP".equals(str)) {
                    if (str != null && str.contains(info.vpnInfo.ip)) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.error("isVpnOpen exception:" + e);
            return false;
        }
    }

    /**
     * Gives a mobile code by trying, in order, the given or looked-up NetworkInfo subtype, the NR
     * state, the last LAC/CID cell type and finally TelephonyManager, returning 0 when nothing
     * identifies the link.
     */
    public static int getMobileNetworkClassFromInfo(Context cxt, NetworkInfo info) {
        NetworkInfo currentInfo;
        int result = 0;
        if (info == null) {
            if (DeviceInfo.VersionInfo.sdkInt >= 21) {
                ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // Argument 2 is the mobile mask bit, not the 3G type code; the zero network
                    // returned for unmatched slots is treated the same as no network.
                    Network mobileNetwork = getNetworkByType(cxt, 2);
                    if (mobileNetwork != null && mobileNetwork != getZeroNetwork()) {
                        currentInfo = cm.getNetworkInfo(mobileNetwork);
                    } else {
                        currentInfo = null;
                    }
                } else {
                    currentInfo = null;
                }
            } else {
                currentInfo = null;
            }
            Logger.debug("getMobileNetworkClass update info:" + currentInfo);
        } else {
            currentInfo = info;
            Logger.debug("getMobileNetworkClass input info:" + currentInfo);
        }
        // Anything that is not a TYPE_MOBILE NetworkInfo leaves result at 0 and goes to the
        // TelephonyManager path below.
        if (currentInfo != null && currentInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            result = mapSubtypeToGeneration(currentInfo.getSubtype());
            // An unknown subtype on a connected link is assumed to be 4G, so the 5G checks below
            // still get a chance.
            if (result == 0 && currentInfo.getState() == NetworkInfo.State.CONNECTED) {
                result = 3;
            }
            // 2G, 3G and NR answers are returned directly; only 0 and 3 continue to the refinement
            // below.
            if (result != 3 && result != 0) {
                return result;
            }
        }
        // The cell type from the last recorded LAC/CID pair can raise a 4G answer; it is -1 when
        // no pair is known.
        TelephonyUtils.LacCidPair pair = TelephonyUtils.getLastLacCid();
        int lastLacCidType;
        if (pair != null) {
            lastLacCidType = pair.main.cellInfoType;
            Logger.debug("getMobileNetworkClass get netTypeFromLacCid:" + lastLacCidType);
        } else {
            lastLacCidType = -1;
        }
        // For 4G: NR state 2 or 3 gives 5G-NSA (8); otherwise a cell type above 3, such as 7,
        // wins, and anything lower gives 3.
        if (result == 3) {
            int nrState = TelephonyUtils.getNrState();
            if (nrState == 3 || nrState == 2) {
                return 8;
            }
            return Math.max(lastLacCidType, 3);
        }
        // Reached only when result is 0; all errors in this block are swallowed and 0 is returned.
        try {
            TelephonyManager mgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                boolean hasPermission = PermissionChecker.checkPhoneStatePermission(cxt);
                if (hasPermission) {
                    int networkType;
                    if (DeviceInfo.VersionInfo.sdkInt >= 30) {
                        networkType = mgr.getDataNetworkType();
                    } else {
                        networkType = mgr.getNetworkType();
                    }
                    int netTypeFromManager = mapSubtypeToGeneration(networkType);
                    Logger.debug("getMobileNetworkClass get netTypeFromManager:" + netTypeFromManager);
                    if (netTypeFromManager != 0) {
                        return netTypeFromManager;
                    }
                }
                // SIM state 5 (ready) with data state 2 (connected) means a working data link
                // whose generation is unknown, so at least 4G is reported.
                if (mgr.getSimState() == 5 && mgr.getDataState() == 2) {
                    Logger.warn("getMobileNetworkClass get type=0, but data channel connected");
                    return Math.max(lastLacCidType, 3);
                }
                Logger.warn("getMobileNetworkClass get type=0, simState:" + mgr.getSimState() + ", dataState:" + mgr.getDataState());
            }
        } catch (Throwable ignored) {}
        // Here result is always 0.
        return result;
    }

    /**
     * Applies the policy that always requests fresh data; see getDtInfoWithPolicy for how the
     * record is filled.
     */
    public static NetStateInfo getDtInfo(Context context) {
        return getDtInfoWithPolicy(context, PermissionChecker.RequestType.REQ_TYPE_ALWAYS);
    }

    private static String getGatewayIp(List<RouteInfo> routes) {
        String result = "0.0.0.0";
        try {
            if (routes != null && !routes.isEmpty() && DeviceInfo.VersionInfo.sdkInt >= 21) {
                String addr = "0.0.0.0";
                for (RouteInfo route : routes) {
                    InetAddress gateway = route.getGateway();
                    if (gateway != null) {
                        String addrStr = gateway.getHostAddress();
                        // A later matching route overwrites an earlier one, so with several
                        // default routes the last wins.
                        if (!"0.0.0.0".equals(addrStr) && IpUtils.isIpv4Address(addrStr)) {
                            addr = addrStr;
                        }
                    }
                }
                result = addr;
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /**
     * With useCached true a non-negative cached type is returned at once; otherwise the active
     * NetworkInfo decides, and mobile links are refined through getMobileNetworkClassFromInfo.
     */
    public static int getNetworkState(Context cxt, boolean useCached) {
        NetworkInfo info;
        int cached;
        // When useCached is false, cached is set to 0 so the fallback return below reports no
        // network.
        if (useCached) {
            cached = NetworkChangeReceiver.getCachedNetworkType();
            if (cached >= 0) {
                return cached;
            }
        } else {
            cached = 0;
        }
        int result = 0;
        if (cxt != null) {
            try {
                ConnectivityManager mgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mgr != null) {
                    info = mgr.getActiveNetworkInfo();
                    // No active network reports 0 immediately.
                    if (info == null) {
                        return result;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        result = 4;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        result = getMobileNetworkClassFromInfo(cxt, info);
                    } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        result = 5;
                    } else if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                        result = 6;
                    }
                    // Types other than Wi-Fi, mobile, Ethernet and Bluetooth, such as VPN, report
                    // 0.
                    return result;
                }
            } catch (Exception e) {
                Logger.debug("getNetworkState exception:" + e.getMessage());
            }
        }
        // Reached for a null context, a missing service or an exception; with useCached true this
        // can return the negative cached value.
        return cached;
    }

    /**
     * Wraps a raw netId in a new Network by reflection on each call, with no caching; returns null
     * below API 23 or on failure.
     */
    public static Network getNetworkFromNetId(int netId) {
        if (DeviceInfo.VersionInfo.sdkInt < 23) {
            return null;
        }
        try {
            Constructor<Network> ctor = Network.class.getDeclaredConstructor(Integer.TYPE);
            ctor.setAccessible(true);
            return ctor.newInstance(netId);
        } catch (Exception e) {
            Logger.debug("getNetworkFromNetId, failed:" + e);
            return null;
        }
    }

    /**
     * Returns the first IPv4 DNS server of the active network, or "" when there is none or only
     * IPv6 servers exist.
     */
    public static String getDnsServerIp(Context context) {
        List<InetAddress> dnsList = getDnsServers(context);
        if (dnsList != null && !dnsList.isEmpty()) {
            for (InetAddress dns : dnsList) {
                if (dns instanceof Inet4Address) {
                    String result = dns.getHostAddress();
                    Logger.debug("getDnsServerIp:" + result);
                    return result;
                }
            }
        }
        return "";
    }

    /**
     * type is a DtTypeInfo mask bit, such as 4 for Wi-Fi, not a network type code; each call
     * builds a new snapshot.
     */
    public static Network getNetworkByType(Context context, int type) {
        return selectNetworkByType(getDtTypeInfo(context), type);
    }

    /**
     * Returns an empty list below API 23, when there is no active network or link properties, or
     * on any error.
     */
    public static List<InetAddress> getDnsServers(Context context) {
        int sdkInt = DeviceInfo.VersionInfo.sdkInt;
        try {
            if (sdkInt < 23) {
                return Collections.emptyList();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return Collections.emptyList();
            }
            Network activeNetwork = cm.getActiveNetwork();
            LinkProperties linkProps = cm.getLinkProperties(activeNetwork);
            if (linkProps == null) {
                return Collections.emptyList();
            }
            return linkProps.getDnsServers();
        } catch (Throwable ignored) {}
        return Collections.emptyList();
    }

    /**
     * Slots filled by the interface-name fallback have a null network, so a set mask bit does not
     * guarantee a non-null result.
     */
    public static Network selectNetworkByType(DtTypeInfo info, int type) {
        switch (type) {
            case 1:
                return info.vpnInfo.network;
            case 2:
                return info.mobileInfo.network;
            case 4:
                return info.wifiInfo.network;
            case 8:
                return info.ethInfo.network;
            case 16:
                return info.bluetoothInfo.network;
            case 32:
                return info.wifiAuxInfo.network;
            case 128:
                return info.wifiThirdInfo.network;
            case 256:
                return info.mobileAuxInfo.network;
            // Unknown bits, including 64, which no slot uses, return the shared zero network,
            // which may itself be null.
            default:
                return getZeroNetwork();
        }
    }

    /**
     * dtType is set to the current network type first; the Wi-Fi helper runs only on Wi-Fi, while
     * the telephony helper fills its fields in every case.
     */
    public static NetStateInfo getDtInfoWithPolicy(Context context, PermissionChecker.RequestType policy) {
        int type = getCurrentNetworkType(context);
        NetStateInfo stateInfo = new NetStateInfo();
        stateInfo.dtType = type;
        if (type == 4) {
            WifiUtil.fillWifiInfo(context, stateInfo, policy);
        }
        TelephonyUtils.fillNetworkInfo(context, stateInfo, policy);
        return stateInfo;
    }

    /**
     * Wi-Fi returns the Wi-Fi address, any cellular code returns the cell information string, and
     * other types return "0".
     */
    public static String getNetworkAddress(Context context, int type) {
        if (isWifiType(type)) {
            return WifiUtil.getWifiAddress(context);
        }
        return isMobileType(type) ? TelephonyUtils.getPhoneCellInfoAlways(context) : "0";
    }

    public static String getGatewayAddress(Context context, int type) {
        String gateway = "0.0.0.0";
        try {
            if (context != null) {
                if (type == 4) {
                    gateway = WifiUtil.getWifiGatewayIp(context);
                } else if (type == 5) {
                    gateway = GatewayUtils.getGatewayIp(context);
                } else if (isMobileType(type)) {
                    gateway = TelephonyUtils.getGatewayIp(context);
                }
            }
        } catch (Exception ignored) {}
        return gateway;
    }

    /**
     * Walks every network ConnectivityManager knows and fills the slot that matches its type or
     * interface name; a null context or any exception returns the part built so far, possibly
     * empty.
     */
    public static DtTypeInfo getDtTypeInfo(Context context) {
        DtTypeInfo result = new DtTypeInfo();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Before API 21 the per-network APIs below are unavailable, so the interface-name
                // scan is used instead.
                if (DeviceInfo.VersionInfo.sdkInt < 21) {
                    return getDtTypeInfoFromIfNames(context);
                }
                Network[] networks = cm.getAllNetworks();
                String gateway;
                int prefixLength;
                String ifName;
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    // Networks that report themselves unavailable are skipped entirely, even if
                    // they have addresses.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        LinkProperties linkProps = cm.getLinkProperties(network);
                        if (linkProps != null) {
                            List<LinkAddress> linkAddrs = linkProps.getLinkAddresses();
                            if (linkAddrs == null) {
                                continue;
                            }
                            // Reset for each network so a network without an IPv4 address cannot
                            // inherit values from the previous one.
                            prefixLength = 0;
                            gateway = "";
                            // only the first IPv4, non-loopback address is used
                            for (LinkAddress la : linkAddrs) {
                                InetAddress addr = la.getAddress();
                                if ((addr instanceof Inet6Address) || addr.isLoopbackAddress()) continue;
                                // Despite its name, this variable holds the network's own IPv4
                                // address and is stored in the slot's ip field; the real gateway
                                // comes from getGatewayIp.
                                gateway = addr.getHostAddress();
                                prefixLength = la.getPrefixLength();
                                break;
                            }
                            // Networks with only IPv6 or loopback addresses are left out of the
                            // snapshot.
                            if (gateway != null && gateway.length() > 0) {
                                String gw = getGatewayIp(linkProps.getRoutes());
                                ifName = linkProps.getInterfaceName();
                                if (ifName == null) {
                                    ifName = "";
                                }
                                // ConnectivityManager types decide the slot: 0 is mobile, 7
                                // Bluetooth, 9 Ethernet and 17 VPN, while any other type is placed
                                // by its interface name.
                                int type = networkInfo.getType();
                                if (type != 0) {
                                    if (type != 7) {
                                        if (type == 9) {
                                            result.dtTypeMask |= 8;
                                            result.ethInfo.network = network;
                                            result.ethInfo.ip = gateway;
                                            result.ethInfo.prefixLength = prefixLength;
                                            result.ethInfo.gatewayIp = gw;
                                            result.ethInfo.interfaceName = ifName;
                                        } else if (type == 17) {
                                            result.dtTypeMask |= 1;
                                            result.vpnInfo.network = network;
                                            result.vpnInfo.ip = gateway;
                                            result.vpnInfo.prefixLength = prefixLength;
                                            result.vpnInfo.gatewayIp = gw;
                                            result.vpnInfo.interfaceName = ifName;
                                        } else if (ifName.contains("wlan0")) {
                                            result.dtTypeMask |= 4;
                                            result.wifiInfo.network = network;
                                            result.wifiInfo.ip = gateway;
                                            result.wifiInfo.prefixLength = prefixLength;
                                            result.wifiInfo.gatewayIp = gw;
                                            result.wifiInfo.interfaceName = ifName;
                                        } else if (ifName.contains("wlan1")) {
                                            result.dtTypeMask |= 32;
                                            result.wifiAuxInfo.network = network;
                                            result.wifiAuxInfo.ip = gateway;
                                            result.wifiAuxInfo.prefixLength = prefixLength;
                                            result.wifiAuxInfo.gatewayIp = gw;
                                            result.wifiAuxInfo.interfaceName = ifName;
                                        } else if (ifName.contains("wlan2")) {
                                            result.dtTypeMask |= 128;
                                            result.wifiThirdInfo.network = network;
                                            result.wifiThirdInfo.ip = gateway;
                                            result.wifiThirdInfo.prefixLength = prefixLength;
                                            result.wifiThirdInfo.gatewayIp = gw;
                                            result.wifiThirdInfo.interfaceName = ifName;
                                        } else {
                                            // A network that is not wlan0, wlan1 or wlan2 lands in
                                            // the secondary Wi-Fi slot only when its type name
                                            // mentions WIFI; otherwise it is only logged.
                                            String typeName = networkInfo.getTypeName();
                                            Logger.debug("START_SPEED getDtTypeInfo, unknown network type:" + networkInfo.getType() + ", name:" + typeName + ", ifName:" + ifName);
                                            if (typeName != null && (typeName.contains("WIFI") || typeName.contains("wifi"))) {
                                                result.dtTypeMask |= 32;
                                                result.wifiAuxInfo.network = network;
                                                result.wifiAuxInfo.ip = gateway;
                                                result.wifiAuxInfo.prefixLength = prefixLength;
                                                result.wifiAuxInfo.gatewayIp = gw;
                                                result.wifiAuxInfo.interfaceName = ifName;
                                            }
                                        }
                                    } else {
                                        result.dtTypeMask |= 16;
                                        result.bluetoothInfo.network = network;
                                        result.bluetoothInfo.ip = gateway;
                                        result.bluetoothInfo.prefixLength = prefixLength;
                                        result.bluetoothInfo.gatewayIp = gw;
                                        result.bluetoothInfo.interfaceName = ifName;
                                    }
                                } else if (!TextUtils.isEmpty(ifName) && !TextUtils.isEmpty(preferredInterface) &&
                                        ifName.equals(preferredInterface)) {
                                    // A mobile network whose interface name equals the preferred
                                    // one goes to the auxiliary slot, so the main mobile slot
                                    // keeps the other cellular link.
                                    result.dtTypeMask |= 256;
                                    result.mobileAuxInfo.network = network;
                                    result.mobileAuxInfo.ip = gateway;
                                    result.mobileAuxInfo.prefixLength = prefixLength;
                                    result.mobileAuxInfo.gatewayIp = gw;
                                    result.mobileAuxInfo.interfaceName = ifName;
                                } else {
                                    // Several mobile networks without a preference overwrite each
                                    // other here, and the last one listed wins.
                                    result.dtTypeMask |= 2;
                                    result.mobileInfo.network = network;
                                    result.mobileInfo.ip = gateway;
                                    result.mobileInfo.prefixLength = prefixLength;
                                    result.mobileInfo.gatewayIp = gw;
                                    result.mobileInfo.interfaceName = ifName;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only logged; slots filled before it stay in the returned result.
            Logger.debug("getDtTypeInfo Exception:" + e);
        }
        return result;
    }
}
