/*
 * Connects the shared vendor interface to devices that expose a secondary Wi-Fi station through
 * system settings and a framework resource. requestAuxWifiNetwork builds a ConnectivityManager
 * request: on API 31 and above it uses plain Wi-Fi transport pinned by a band chosen from the
 * current 5 GHz state, and on older levels it uses a reflected transport type that must offer
 * internet. Support and active state come from settings and resources, and any failure reads as
 * false.
 */
package app.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;

import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.utils.WifiUtil;

import app.diag.Logger;
import app.diag.NetUtils;
import app.vendor.VendorManager.Brand;

class XiaomiVendor extends VendorBase {
    /**
     * Calls setBand through reflection with 2 when isBlockSecond is true and 1 otherwise; a
     * failure is only logged, and the builder is then left without a band.
     */
    private void setAuxBand(boolean isBlockSecond, WifiNetworkSpecifier.Builder builder) {
        try {
            Class<?> builderClass = Class.forName("android.net.wifi.WifiNetworkSpecifier$Builder");
            builderClass.getMethod("setBand", int.class).invoke(builder, isBlockSecond ? 2 : 1);
        } catch (Exception e2) {
            Logger.d("XiaomiVendor setBand failed for exception:" + e2);
        }
    }

    @Override
    public boolean isAvailable() {
        // Matches the manufacturer against either brand name, or accepts a device whose device and
        // model are both "begonia".
        if (NetUtils.containsIgnoreBlanks(AppInfoUtils.getManufacturer(), getBrand().brandName)
                || NetUtils.containsIgnoreBlanks(AppInfoUtils.getManufacturer(), getBrand().fallbackBrandName)
                || (DeviceInfo.device.equalsIgnoreCase("begonia")
                && DeviceInfo.model.equalsIgnoreCase("begonia"))) {
            return true;
        }

        return false;
    }

    @Override
    public Brand getBrand() {
        return Brand.XIAO_MI;
    }

    @Override
    public boolean requestAuxWifiNetwork(Context context, NetworkCallback networkCallback) {
        if (!checkVendorSupport(context)) {
            return false;
        }
        if (DeviceInfo.VersionInfo.sdkInt >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(getTransportType(context));
            if (DeviceInfo.VersionInfo.sdkInt >= 31) {
                // The flag is negated when passed, so a 5 GHz connection gives band 1 and any
                // other state gives band 2.
                boolean isBlockSecond = WifiUtil.is5GhzConnected(context);
                WifiNetworkSpecifier.Builder wliBuilder = WifiSpecifierFactory.newBuilder();
                setAuxBand(!isBlockSecond, wliBuilder);
                // On API 31 and above the internet capability is removed and the band specifier is
                // set; older levels instead require internet.
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(wliBuilder.build());
            } else {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            NetworkRequest request = builder.build();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, networkCallback);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isDualWifiActive(Context context) {
        try {
            // The settings key differs by API level; only a value of exactly 1 counts as active.
            String slaveState = DeviceInfo.VersionInfo.sdkInt >= 31 ? "wifi_slave_on" : "slave_wifi_on";
            if (android.provider.Settings.System.getInt(context.getContentResolver(), slaveState, 0) == 1) {
                return true;
            }
        } catch (Exception incompatE) {
        }
        return false;
    }

    @Override
    public boolean isDualWifiSupported(Context context) {
        // The setting value "off" overrides the framework resource.
        if ("off".equals(android.provider.Settings.System.getString(context.getContentResolver(), "cloud_slave_wifi_support")))
            return false;

        try {
            // A missing resource gives identifier 0, so getBoolean throws and the method returns
            // false.
            return context.getResources().getBoolean(context.getResources().getIdentifier("config_slave_wifi_support", "bool", "android.miui"));
        } catch (Exception e2) {
            return false;
        }
    }

    @Override
    public int getTransportType(Context context) {
        // API 31 and above use the standard TRANSPORT_WIFI; older levels read the field, falling
        // back to -128.
        return DeviceInfo.VersionInfo.sdkInt >= 31 ?
                NetworkCapabilities.TRANSPORT_WIFI :
                getTransportTypeByField( "TRANSPORT_SLAVE_WIFI", -128);
    }

}
