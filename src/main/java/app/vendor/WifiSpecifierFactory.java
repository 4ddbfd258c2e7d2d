package app.vendor;

import android.net.wifi.WifiNetworkSpecifier;

abstract class WifiSpecifierFactory {
    static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
