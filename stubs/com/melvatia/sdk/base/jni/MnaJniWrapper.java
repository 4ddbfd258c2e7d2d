// Stand-in for the MNA native library: sockets and probes go over real Java sockets, engine calls are recorded.
package com.melvatia.sdk.base.jni;

import android.os.ParcelFileDescriptor;

import com.melvatia.sdk.base.jni.entity.CloudRet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MnaJniWrapper {
    public static final List<String> unityMessages = new ArrayList<>();
    public static volatile String mobileVip = "";
    public static volatile String[] hookIps = new String[0];
    public static volatile String gameAssistFilterConfig = "";

    public static int getFd(int timeoutMs) {
        return NativeSockets.openUdp(timeoutMs);
    }

    public static int getV6Fd(int timeoutMs) {
        return NativeSockets.openUdp(timeoutMs);
    }

    public static int getTcpV6Fd(int timeoutMs) {
        return NativeSockets.openTcp();
    }

    /**
     * Connects the TCP socket behind fd: 0, or -1 for a bad fd or a failed connect.
     */
    public static int connectFd(int fd, String ip, int port, int timeoutMs) {
        return NativeSockets.connect(fd, ip, port, timeoutMs);
    }

    public static void closeFd(int fd) {
        NativeSockets.close(fd);
    }

    /**
     * "localIp;port" of the socket behind fd, "" for an unknown fd.
     */
    public static String detectLocalIps(int fd, int timeoutMs) {
        if (NativeSockets.udp(fd) == null) {
            return "";
        }
        return NativeSockets.localIp() + ";" + NativeSockets.udp(fd).getLocalPort();
    }

    public static void setMobileVip(String vip) {
        mobileVip = vip;
    }

    public static void addHookIps(String[] ips) {
        hookIps = ips;
    }

    public static int getV6DirectDelay(int fd, byte[] addr, int port, int seq, String tag, int timeoutMs) {
        return NativeSockets.echo(fd, NativeSockets.address(addr), port, seq + ":" + tag, timeoutMs);
    }

    public static int getV6MatchDirectDelay(int fd, byte[] addr, int port, int seq, String tag, int timeoutMs) {
        return NativeSockets.echo(fd, NativeSockets.address(addr), port, "M" + seq + ":" + tag, timeoutMs);
    }

    public static int getV6DelayWithFpsApm(int fd, byte[] addr, int port, int seq, int samples, int sessionId,
                                           int seed, int tagSeq, String verdict, int id) {
        return NativeSockets.echo(fd, NativeSockets.address(addr), port,
                seq + ":" + sessionId + ":" + tagSeq + ":" + verdict + ":" + id, 500);
    }

    public static int setFdTos(int fd, int tos) {
        return NativeSockets.setTos(fd, tos);
    }

    /**
     * Sends the value to the game address (gameIp in the big-endian int form) and returns the
     * echo's round trip.
     */
    public static int uploadGameValue(int fd, int gameIp, int channelId, int seq, String value, int key) {
        String ip = ((gameIp >>> 24) & 0xff) + "." + ((gameIp >>> 16) & 0xff) + "." + ((gameIp >>> 8) & 0xff) + "." + (gameIp & 0xff);
        return NativeSockets.echo(fd, NativeSockets.address(ip), channelId, seq + ":" + key + ":" + value, 500);
    }

    /**
     * Probes each "ip:port" of the comma-separated group (TCP connect for protocol 6, else a UDP
     * echo) and answers "ip:ms,..."; errno -1 for an empty group.
     */
    public static CloudRet getIpGroupDelaysWithBinding(String ipPort, int interval, int timeout, int pkgTimeout,
                                                       int protocol, int bindNetType) {
        if (ipPort == null || ipPort.trim().isEmpty()) {
            return new CloudRet(-1, "");
        }
        StringBuilder json = new StringBuilder();
        for (String item : ipPort.split(",")) {
            int colon = item.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            String ip = item.substring(0, colon);
            int port = Integer.parseInt(item.substring(colon + 1));
            InetAddress address = NativeSockets.address(ip);
            int delay;
            if (protocol == 6) {
                delay = NativeSockets.tcpConnectDelay(address, port, pkgTimeout);
            } else {
                int fd = NativeSockets.openUdp(pkgTimeout);
                delay = NativeSockets.echo(fd, address, port, "G:" + item, pkgTimeout);
                NativeSockets.close(fd);
            }
            json.append(json.length() > 0 ? "," : "").append(ip).append(':').append(delay);
        }
        return new CloudRet(0, json.toString());
    }

    public static synchronized void sendToUnity(String message) {
        unityMessages.add(message);
    }

    /**
     * Writes this machine's neighbour table (/proc/net/arp) to fd, which it owns and closes, as
     * "addr dev iface lladdr mac state" lines: 0, or -1 when the table cannot be read.
     */
    public static int readIpNeighbor(int fd) {
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(ParcelFileDescriptor.adoptFd(fd));
             BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"))) {
            arp.readLine();
            String line;
            while ((line = arp.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 6) {
                    out.write((f[0] + " dev " + f[5] + " lladdr " + f[3] + " "
                            + ("0x0".equals(f[2]) ? "INCOMPLETE" : "REACHABLE") + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Sends the diagnosis JSON count times to host:port; the reply of the last answered request
     * is the detail. errno -1 when nothing answered.
     */
    public static CloudRet getDelayDetail(String host, int port, int devKey, int timeoutMs, int count,
                                          int offsetFirst, int offsetSecond, String json) {
        int fd = NativeSockets.openUdp(timeoutMs);
        String reply = null;
        for (int i = 0; i < Math.max(count, 1); i++) {
            String r = NativeSockets.request(fd, NativeSockets.address(host), port,
                    devKey + ":" + offsetFirst + ":" + offsetSecond + ":" + json, timeoutMs);
            if (r != null) {
                reply = r;
            }
        }
        NativeSockets.close(fd);
        return reply == null ? new CloudRet(-1, "") : new CloudRet(0, reply);
    }

    /**
     * "errno_first_second": the server's clock offsets from two exchanges (ms); "-1_0_0" when the
     * server does not answer.
     */
    public static String getClockSyncOffset(String host, int port, int devKey, int timeoutMs, String extra) {
        int fd = NativeSockets.openUdp(timeoutMs);
        long[] offsets = new long[2];
        for (int i = 0; i < 2; i++) {
            long sent = System.currentTimeMillis();
            String r = NativeSockets.request(fd, NativeSockets.address(host), port, "T:" + devKey + ":" + sent, timeoutMs);
            long received = System.currentTimeMillis();
            try {
                offsets[i] = Long.parseLong(r.trim()) - (sent + received) / 2;
            } catch (Exception e) {
                NativeSockets.close(fd);
                return "-1_0_0";
            }
        }
        NativeSockets.close(fd);
        return "0_" + offsets[0] + "_" + offsets[1];
    }

    /**
     * Sends the request JSON to the status server and returns its reply; -3 when it did not
     * answer in time, -1 for a bad fd.
     */
    public static CloudRet requestGameStatus(int fd, String ip, int port, int appId, int flag, int cmd,
                                             String json, int timeoutMs) {
        if (NativeSockets.udp(fd) == null) {
            return new CloudRet(-1, "");
        }
        String reply = NativeSockets.request(fd, NativeSockets.address(ip), port,
                appId + ":" + flag + ":" + cmd + ":" + json, timeoutMs);
        return reply == null ? new CloudRet(-3, "") : new CloudRet(0, reply);
    }

    /**
     * 0 when the message type is allowed by its mask (types 1xx by the first, 2xx and up by the
     * second, bit type % 100) and the message is not empty; -1 otherwise.
     */
    public static int checkTypeAndMsgValid(int type, long oneMask, long twoPlusMask, String msg) {
        if (msg == null || type < 100) {
            return -1;
        }
        long mask = type < 200 ? oneMask : twoPlusMask;
        return ((mask >>> (type % 100)) & 1L) != 0 ? 0 : -1;
    }

    public static void setGameAssistFilterConfig(String config) {
        gameAssistFilterConfig = config;
    }

    /**
     * The native layer's state for the key: here the recorded hook IPs and mobile VIP.
     */
    public static String getInfo(String key) {
        return key + "_" + mobileVip + "_" + Arrays.toString(hookIps);
    }
}
