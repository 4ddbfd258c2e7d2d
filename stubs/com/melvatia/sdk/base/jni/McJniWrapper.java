// Stand-in for the accelerator native library: keeps the prepared targets, probes over real UDP sockets.
package com.melvatia.sdk.base.jni;

public class McJniWrapper {
    private static volatile String exportIp = "";
    private static volatile int exportPort = 0;
    private static volatile int exportFd = 0;
    public static volatile boolean mainTunnelEnable = false;
    public static volatile boolean thirdChannel = false;
    public static volatile String vpnIp = "";
    public static volatile String proxy = "";
    private static volatile int sent = 0;
    private static volatile int lost = 0;

    public static synchronized int prepareExport(String ip, int port, boolean force) {
        if (NativeSockets.address(ip) == null || port <= 0) {
            return -1;
        }
        NativeSockets.close(exportFd);
        exportFd = NativeSockets.openUdp(500);
        exportIp = ip;
        exportPort = port;
        return 0;
    }

    public static int getV6ExportDelay(int interval, int seq, int waitMs) {
        return count(NativeSockets.echo(exportFd, NativeSockets.address(exportIp), exportPort, "E" + seq, waitMs));
    }

    public static int getExportDelay(int fd, int seq, int timeout) {
        return count(NativeSockets.echo(fd, NativeSockets.address(exportIp), exportPort, "E" + seq, timeout));
    }

    public static int getForwardDelay(int fd, int ip, int port, int id, int timeout) {
        return count(NativeSockets.echo(fd, NativeSockets.address(intToIp(ip)), port, "F" + id, timeout));
    }

    public static int getMatchForwardDelay(int fd, int ip, int port, int id, int timeout, String url) {
        return count(NativeSockets.echo(fd, NativeSockets.address(intToIp(ip)), port, "F" + id + ":" + url, timeout));
    }

    private static int count(int delay) {
        sent++;
        if (delay < 0 || delay == NativeSockets.TIMEOUT) {
            lost++;
        }
        return delay;
    }

    private static String intToIp(int v) {
        return ((v >>> 24) & 0xff) + "." + ((v >>> 16) & 0xff) + "." + ((v >>> 8) & 0xff) + "." + (v & 0xff);
    }

    public static String getMcStatistics() {
        return sent + "_" + lost;
    }

    public static synchronized int endMcSpeed() {
        NativeSockets.close(exportFd);
        exportFd = 0;
        proxy = "";
        sent = 0;
        lost = 0;
        return 0;
    }

    public static void setMainTunnelEnable(boolean enable) {
        mainTunnelEnable = enable;
    }

    public static void setVpnIp(String ip) {
        vpnIp = ip;
    }

    public static int prepare(String accPoint, int accPointPort, String localIp, int localPort, int proxyType,
                              int devKey, String exportPath, int exportPort, boolean forceExport) {
        proxy = accPoint + ":" + accPointPort + "_" + localIp + ":" + localPort;
        return 0;
    }

    public static void prepareThirdChannel(boolean enable) {
        thirdChannel = enable;
    }

    public static int updateProxyIp(String mainIp, int mainPort, String secondIp, int secondPort, int setId) {
        proxy = mainIp + ":" + mainPort + "_" + secondIp + ":" + secondPort;
        return 0;
    }

    public static long getMcSendToPtr() { return 0x1001L; }
    public static long getMcRecvFromPtr() { return 0x1002L; }
    public static long getMcSendMsgPtr() { return 0x1003L; }
    public static long getMcRecvMsgPtr() { return 0x1004L; }
    public static long getMcConnectPtr() { return 0x1005L; }
    public static long getMcSendPtr() { return 0x1006L; }
    public static long getMcRecvPtr() { return 0x1007L; }
    public static long getMcSelectPtr() { return 0x1008L; }
    public static long getMcClosePtr() { return 0x1009L; }
}
