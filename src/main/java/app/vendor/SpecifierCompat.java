package app.vendor;

import android.net.wifi.WifiNetworkSpecifier;

import java.lang.reflect.Method;

import app.diag.Logger;

/**
 * Checks once that the specifier builder offers setBand (public from API 31), so a band can be pinned.
 */
abstract class SpecifierCompat {
    private static volatile Boolean bandSupported;

    static synchronized void init() {
        if (bandSupported != null) {
            return;
        }
        try {
            Method setBand = WifiNetworkSpecifier.Builder.class.getMethod("setBand", int.class);
            bandSupported = setBand != null;
        } catch (Exception e) {
            bandSupported = false;
        }
        Logger.d("SpecifierCompat setBand supported:" + bandSupported);
    }
}
