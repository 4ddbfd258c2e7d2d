package app.diag;

import android.net.Network;
import android.text.TextUtils;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * IPv4 helpers. The int form of an address is big-endian ("1.2.3.4" is 0x01020304), so ranges can
 * be computed on it; DhcpInfo ints are in network byte order and go through netmaskToMask.
 */
public abstract class IpUtils {
    private static final int RESOLVE_TIMEOUT_MS = 2000;

    public static boolean isIpAddress(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIpv4Address(String ip) {
        return isIpAddress(ip);
    }

    /**
     * An IPv4 address other than 0.0.0.0 and 255.255.255.255.
     */
    public static boolean isValidIp(String ip) {
        return isIpAddress(ip) && !"0.0.0.0".equals(ip) && !"255.255.255.255".equals(ip);
    }

    public static boolean isValidIpv4(String ip) {
        return isValidIp(ip);
    }

    public static boolean isValidAddress(String ip) {
        return isValidIp(ip);
    }

    public static boolean isUsableIp(String ip) {
        return isValidIp(ip);
    }

    public static boolean isEmptyIp(String ip) {
        return TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip);
    }

    /**
     * A gateway address counts only together with a known NAT type (above 0).
     */
    public static boolean isValidNatIp(String ip, int natType) {
        return natType > 0 && isValidIp(ip);
    }

    public static boolean isPrivateIp(String ip) {
        if (!isIpAddress(ip)) {
            return false;
        }
        int v = ipToInt(ip);
        int a = v >>> 24;
        int b = (v >>> 16) & 0xff;
        return a == 10 || (a == 172 && b >= 16 && b <= 31) || (a == 192 && b == 168);
    }

    /**
     * This-network, loopback, link-local, carrier NAT, multicast and the reserved blocks above.
     */
    public static boolean isReservedIp(String ip) {
        if (!isIpAddress(ip)) {
            return false;
        }
        int v = ipToInt(ip);
        int a = v >>> 24;
        int b = (v >>> 16) & 0xff;
        return a == 0 || a == 127 || (a == 169 && b == 254) || (a == 100 && b >= 64 && b <= 127) || a >= 224;
    }

    public static int ipToInt(String ip) {
        if (!isIpAddress(ip)) {
            return 0;
        }
        String[] parts = ip.split("\\.");
        int v = 0;
        for (String part : parts) {
            v = (v << 8) | Integer.parseInt(part);
        }
        return v;
    }

    public static String intToIp(int v) {
        return ((v >>> 24) & 0xff) + "." + ((v >>> 16) & 0xff) + "." + ((v >>> 8) & 0xff) + "." + (v & 0xff);
    }

    /**
     * The address as the native layer keeps it in a sockaddr (network byte order read as a
     * little-endian int).
     */
    public static int ipToNetworkInt(String ip) {
        return Integer.reverseBytes(ipToInt(ip));
    }

    /**
     * A DhcpInfo netmask (network byte order) in the big-endian int form.
     */
    public static int netmaskToMask(int netmaskNetSeq) {
        return Integer.reverseBytes(netmaskNetSeq);
    }

    public static String maskToString(int netmaskNetSeq) {
        return intToIp(netmaskToMask(netmaskNetSeq));
    }

    /**
     * Text that is an address stays; a decimal number is read as the int form; anything else
     * gives "".
     */
    public static String toIpAddress(String text) {
        if (isIpAddress(text)) {
            return text;
        }
        try {
            return intToIp((int) Long.parseLong(text.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Trims the text and drops a ":port" after an IPv4 address; null gives "".
     */
    public static String normalizeIp(String ip) {
        if (ip == null) {
            return "";
        }
        String s = ip.trim();
        int colon = s.indexOf(':');
        if (colon > 0 && s.indexOf(':', colon + 1) < 0 && isIpAddress(s.substring(0, colon))) {
            return s.substring(0, colon);
        }
        return s;
    }

    public static String parseIp(String ip) {
        return normalizeIp(ip);
    }

    public static InetAddress toInetAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        try {
            return isIpAddress(ip) || ip.indexOf(':') >= 0 ? InetAddress.getByName(ip) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The raw address of an IP literal, null for anything else. len 16 gives an IPv4 address in
     * its IPv4-mapped IPv6 form; -1 keeps the address's own length.
     */
    public static byte[] toBytes(String ip, int len) {
        InetAddress address = toInetAddress(ip);
        if (address == null) {
            return null;
        }
        byte[] raw = address.getAddress();
        if (len == 16 && raw.length == 4) {
            byte[] mapped = new byte[16];
            mapped[10] = (byte) 0xff;
            mapped[11] = (byte) 0xff;
            System.arraycopy(raw, 0, mapped, 12, 4);
            return mapped;
        }
        return raw;
    }

    /**
     * DNS lookup bounded to two seconds; an IP literal is returned as it is, a failure gives "".
     */
    public static String resolveHost(final String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        if (isIpAddress(host)) {
            return host;
        }
        return resolve(new Callable<String>() {
            @Override
            public String call() throws Exception {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (isIpAddress(address.getHostAddress())) {
                        return address.getHostAddress();
                    }
                }
                return "";
            }
        });
    }

    /**
     * Resolves the host through the network with that id (so the lookup uses its DNS).
     */
    public static String resolveWithNetId(final String host, int netId) {
        final Network network = NetworkInfoUtils.getNetworkFromNetId(netId);
        if (network == null) {
            return resolveHost(host);
        }
        if (isIpAddress(host)) {
            return host;
        }
        return resolve(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return network.getByName(host).getHostAddress();
            }
        });
    }

    private static String resolve(Callable<String> lookup) {
        FutureTask<String> task = new FutureTask<>(lookup);
        Thread thread = new Thread(task, "mna-dns");
        thread.setDaemon(true);
        thread.start();
        try {
            String ip = task.get(RESOLVE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return ip == null ? "" : ip;
        } catch (Exception e) {
            task.cancel(true);
            Logger.w("resolve failed:" + e);
            return "";
        }
    }
}
