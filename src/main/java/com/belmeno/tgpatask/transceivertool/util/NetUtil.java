package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

public class NetUtil {

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "ETHERNET", "NONE" (not connected) or "UNKNOWN".
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileType(info.getSubtype());
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "get network state failed:" + e.toString());
            return "UNKNOWN";
        }
    }

    private static String getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * "IPV4", "IPV6" or "DUAL" from the addresses of the active interfaces, "UNKNOWN" when none.
     */
    public static String getNetworkProtocol() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        v4 = true;
                    } else if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "get network protocol failed:" + e.toString());
        }
        return v4 && v6 ? "DUAL" : v4 ? "IPV4" : v6 ? "IPV6" : "UNKNOWN";
    }

    public static boolean isIPv4(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() < 1 || part.length() > 3 || !part.matches("[0-9]+") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends count datagrams with content to ip:port, each waiting timeoutMs for the echo, intervalMs
     * apart. One NetworkData per datagram; never null.
     */
    public static ArrayList<NetworkData> sendUDPClient(String ip, int port, int count, String content, int timeoutMs, int intervalMs) {
        ArrayList<NetworkData> items = new ArrayList<>();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            InetAddress address = InetAddress.getByName(ip);
            byte[] payload = content.getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[65507];
            for (int i = 0; i < count; i++) {
                NetworkData item = new NetworkData();
                long start = System.nanoTime();
                try {
                    socket.send(new DatagramPacket(payload, payload.length, address, port));
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    item.mRTT = (int) ((System.nanoTime() - start) / 1000000L);
                    item.mRawContent = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                    item.mResult = true;
                } catch (SocketTimeoutException e) {
                    item.mResult = false;
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "udp send failed:" + e.toString());
                    item.mResult = false;
                }
                items.add(item);
                if (intervalMs > 0 && i < count - 1) {
                    Thread.sleep(intervalMs);
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "udp client failed:" + e.toString());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return items;
    }
}
