// Stand-in for the native library's socket table: int handles mapped to Java sockets, UDP echo probes.
package com.melvatia.sdk.base.jni;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class NativeSockets {
    static final int TIMEOUT = 999;
    private static final AtomicInteger nextFd = new AtomicInteger(100);
    private static final Map<Integer, Object> sockets = new ConcurrentHashMap<>();

    private NativeSockets() {
    }

    static int openUdp(int timeoutMs) {
        try {
            DatagramSocket socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs > 0 ? timeoutMs : 1000);
            int fd = nextFd.incrementAndGet();
            sockets.put(fd, socket);
            return fd;
        } catch (Exception e) {
            return -1;
        }
    }

    static int openTcp() {
        int fd = nextFd.incrementAndGet();
        sockets.put(fd, new Socket());
        return fd;
    }

    static int connect(int fd, String ip, int port, int timeoutMs) {
        Object socket = sockets.get(fd);
        InetAddress address = address(ip);
        if (!(socket instanceof Socket) || address == null) {
            return -1;
        }
        try {
            ((Socket) socket).connect(new InetSocketAddress(address, port), Math.max(timeoutMs, 1));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    static void close(int fd) {
        Object socket = sockets.remove(fd);
        try {
            if (socket instanceof DatagramSocket) {
                ((DatagramSocket) socket).close();
            } else if (socket instanceof Socket) {
                ((Socket) socket).close();
            }
        } catch (Exception e) {
            // closed already
        }
    }

    static DatagramSocket udp(int fd) {
        Object socket = sockets.get(fd);
        return socket instanceof DatagramSocket ? (DatagramSocket) socket : null;
    }

    static int setTos(int fd, int tos) {
        DatagramSocket socket = udp(fd);
        try {
            socket.setTrafficClass(tos);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sends payload to address:port and waits for the same bytes back: the round trip in ms (at
     * least 1), TIMEOUT when nothing matching came back in time, -1 for a bad fd or address.
     */
    static int echo(int fd, InetAddress address, int port, String payload, int timeoutMs) {
        DatagramSocket socket = udp(fd);
        if (socket == null || address == null || port <= 0) {
            return -1;
        }
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        long start = System.nanoTime();
        long deadline = start + Math.max(timeoutMs, 1) * 1000000L;
        try {
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(address, port)));
            byte[] buf = new byte[2048];
            while (true) {
                long left = (deadline - System.nanoTime()) / 1000000L;
                if (left <= 0) {
                    return TIMEOUT;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                if (payload.equals(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8))) {
                    return (int) Math.max(1, (System.nanoTime() - start) / 1000000L);
                }
            }
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sends payload and returns the first reply's text, or null on timeout or error.
     */
    static String request(int fd, InetAddress address, int port, String payload, int timeoutMs) {
        DatagramSocket socket = udp(fd);
        if (socket == null || address == null) {
            return null;
        }
        try {
            byte[] data = payload.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(address, port)));
            socket.setSoTimeout(Math.max(timeoutMs, 1));
            byte[] buf = new byte[65535];
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String localIp;

    /**
     * The first IPv4 address of an interface that is up and not loopback, else 127.0.0.1; looked up once.
     */
    static synchronized String localIp() {
        if (localIp != null) {
            return localIp;
        }
        localIp = "127.0.0.1";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.getAddress().length == 4) {
                        localIp = address.getHostAddress();
                        return localIp;
                    }
                }
            }
        } catch (Exception e) {
            // no interface list
        }
        return localIp;
    }

    static InetAddress address(byte[] raw) {
        try {
            return raw == null ? null : InetAddress.getByAddress(raw);
        } catch (Exception e) {
            return null;
        }
    }

    static InetAddress address(String ip) {
        try {
            return ip == null || ip.isEmpty() ? null : InetAddress.getByName(ip);
        } catch (Exception e) {
            return null;
        }
    }

    static int tcpConnectDelay(InetAddress address, int port, int timeoutMs) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), Math.max(timeoutMs, 1));
            return (int) Math.max(1, (System.nanoTime() - start) / 1000000L);
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (Exception e) {
            return -1;
        }
    }
}
