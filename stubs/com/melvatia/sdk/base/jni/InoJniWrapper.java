// Stand-in for the export-probe native library: the target is kept, probes are real UDP echoes.
package com.melvatia.sdk.base.jni;

public class InoJniWrapper {
    private static volatile String exportIp = "";
    private static volatile int exportPort = 0;
    private static volatile int fd = 0;

    /**
     * ipNetInt is the address in network byte order read as a little-endian int.
     */
    public static synchronized int prepareExport(int ipNetInt, int port, boolean force) {
        int v = Integer.reverseBytes(ipNetInt);
        String ip = ((v >>> 24) & 0xff) + "." + ((v >>> 16) & 0xff) + "." + ((v >>> 8) & 0xff) + "." + (v & 0xff);
        if (v == 0 || port <= 0) {
            return -1;
        }
        NativeSockets.close(fd);
        fd = NativeSockets.openUdp(500);
        exportIp = ip;
        exportPort = port;
        return 0;
    }

    public static int getV6ExportDelay(int interval, int seq, int waitMs) {
        return NativeSockets.echo(fd, NativeSockets.address(exportIp), exportPort, "I" + seq, waitMs);
    }
}
