package com.jalnovel.oversea.httpdns;

import android.content.Context;

public final class AppUtils {
    private static final String IPV4_PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final String IPV4 = "(" + IPV4_PART + "\\.){3}" + IPV4_PART;

    public static boolean isIpv4(String ip) {
        return ip != null && ip.matches(IPV4);
    }

    /**
     * Text check only, no lookup: up to eight hex groups, "::" at most once, an IPv4 tail allowed.
     */
    public static boolean isIpv6(String ip) {
        if (ip == null || ip.indexOf(':') < 0) {
            return false;
        }
        int gap = ip.indexOf("::");
        if (gap >= 0 && gap != ip.lastIndexOf("::")) {
            return false;
        }
        if ((ip.startsWith(":") && gap != 0) || (ip.endsWith(":") && gap != ip.length() - 2)) {
            return false;
        }
        String[] parts = ip.split(":", -1);
        int groups = 0;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.isEmpty()) {
                continue;
            }
            if (i == parts.length - 1 && isIpv4(part)) {
                groups += 2;
            } else if (part.matches("[0-9a-fA-F]{1,4}")) {
                groups++;
            } else {
                return false;
            }
        }
        return gap >= 0 ? groups < 8 : groups == 8;
    }

    public static boolean isIp(String ip) {
        return isIpv4(ip) || isIpv6(ip);
    }

    /**
     * Whether the host is a literal IP address, so that it needs no lookup.
     */
    public static boolean d(String host) {
        return isIp(host);
    }

    /**
     * The package name, reported as bundle_id.
     */
    public static String a(Context context) {
        return context.getPackageName();
    }
}
