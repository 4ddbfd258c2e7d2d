package app.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.diag.Logger;
import app.vendor.VendorManager.Brand;

/**
 * One phone vendor's network extensions. The hooks a vendor lacks answer "not supported".
 */
abstract class VendorBase {
    public abstract Brand getBrand();

    public abstract boolean isAvailable();

    public abstract boolean isDualWifiSupported(Context context);

    protected abstract boolean isDualWifiActive(Context context);

    public abstract int getTransportType(Context context);

    public boolean isSupported(Context context) {
        return isAvailable() && isDualWifiSupported(context);
    }

    /**
     * The gate before an aux Wi-Fi request: supported and switched on.
     */
    public boolean checkVendorSupport(Context context) {
        return isSupported(context) && isDualWifiActive(context);
    }

    /**
     * A NetworkCapabilities transport constant by name; the fallback when the framework lacks it.
     */
    public int getTransportTypeByField(String name, int fallback) {
        try {
            return NetworkCapabilities.class.getField(name).getInt(null);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Requests the vendor's aux Wi-Fi transport with internet; false when not supported or the
     * framework refuses the transport.
     */
    public boolean requestAuxWifiNetwork(Context context, NetworkCallback networkCallback) {
        if (!checkVendorSupport(context)) {
            return false;
        }
        try {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(getTransportType(context))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.requestNetwork(request, networkCallback);
            return true;
        } catch (Exception e) {
            Logger.e(getBrand() + " requestAuxWifiNetwork failed:" + e);
            return false;
        }
    }

    public boolean requiresLocation(Context context) { return false; }
    public boolean requestWifiNetwork(Context context, NetworkCallback networkCallback) { return false; }
    public boolean isBeingDetected(Context context) { return false; }
    public boolean isAuxUsable(Context context) { return false; }
    public boolean isAuxBlocked(Context context) { return false; }
    public boolean unregisterAuxCallback(Context context, NetworkCallback networkCallback) { return false; }
    public boolean releaseAuxNetwork(Context context, NetworkCallback networkCallback) { return false; }
    public boolean isDualWifiEnabled(Context context) { return false; }
    public boolean isAuxSupportedOnDevice(Context context) { return false; }
    public int getMaxCount(Context context) { return -1; }
    public int getMinCount(Context context) { return -1; }
    public boolean isNetworkUsable(Context context, Network network) { return true; }
    public boolean isNetworkValid(Context context, Network network) { return true; }
}
