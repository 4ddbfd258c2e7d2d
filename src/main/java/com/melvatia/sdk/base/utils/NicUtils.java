package com.melvatia.sdk.base.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Snapshots of the network interfaces that are up (name to addresses), to tell which changed.
 */
public abstract class NicUtils {
    public static class NicSnapshot {
        public final Map<String, String> interfaces = new TreeMap<>();
    }

    public static NicSnapshot capture() {
        NicSnapshot snapshot = new NicSnapshot();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp()) {
                    continue;
                }
                List<String> addresses = new ArrayList<>();
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
                Collections.sort(addresses);
                snapshot.interfaces.put(nif.getName(), String.join("|", addresses));
            }
        } catch (Exception ignored) {
        }
        return snapshot;
    }

    /**
     * The interfaces of now that are new or whose addresses changed since before.
     */
    public static NicSnapshot diff(NicSnapshot before, NicSnapshot now) {
        NicSnapshot changed = new NicSnapshot();
        if (now == null) {
            return changed;
        }
        for (Map.Entry<String, String> entry : now.interfaces.entrySet()) {
            if (before == null || !Objects.equals(before.interfaces.get(entry.getKey()), entry.getValue())) {
                changed.interfaces.put(entry.getKey(), entry.getValue());
            }
        }
        return changed;
    }

    /**
     * "name:addr|addr;name:addr", "" for none.
     */
    public static String describe(NicSnapshot snapshot) {
        StringBuilder sb = new StringBuilder();
        if (snapshot != null) {
            for (Map.Entry<String, String> entry : snapshot.interfaces.entrySet()) {
                sb.append(sb.length() > 0 ? ";" : "").append(entry.getKey()).append(':').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
