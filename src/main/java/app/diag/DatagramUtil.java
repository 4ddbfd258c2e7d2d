/*
 * Builds UDP packets from a textual address and opens UDP sockets with a receive timeout, turning
 * failures into a null return instead of an exception.
 */
package app.diag;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class DatagramUtil {

    public static DatagramPacket createPacket(String address, int port, byte[] data) {
        return createPacketTo(address, port, data, data.length);
    }

    public static DatagramPacket createPacketTo(String address, int port, byte[] data, int length) {
        // A null or empty address, an address IpUtils returns null for, or any exception while
        // building the packet all yield null, so callers must null-check the result.
        if (address != null && address.length() > 0) {
            try {
                final InetAddress inetAddress = IpUtils.toInetAddress(address);
                if (inetAddress != null) {
                    return newDatagramPacket(inetAddress, port, data, length);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static DatagramPacket newDatagramPacket(InetAddress address, int port, byte[] data,
                                                   int length) {
        return new DatagramPacket(data, length, address, port);
    }

    /**
     * The timeout goes to setSoTimeout in milliseconds, where zero means receive blocks with no
     * limit; if creating or configuring the socket throws, the message is logged and null is
     * returned.
     */
    public static DatagramSocket openSocket(int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
        } catch (Exception e) {
            socket = null;
            Logger.d("getSocket exception:" + e.getMessage());
        }
        return socket;
    }
}
