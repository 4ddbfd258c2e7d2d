package com.jalnovel.oversea.httpdns;

import android.net.NetworkCapabilities;

/**
 * Binds to the Wi-Fi network (netType 1).
 */
class TransportNetworkBinding extends DefaultNetworkBinding {
    TransportNetworkBinding() {
        super(NetworkCapabilities.TRANSPORT_WIFI, "WifiBinding");
    }
}
