/*
 * Connects the shared vendor interface to devices with a secondary Wi-Fi station, using hidden
 * WifiManager methods through reflection and treating every failure as false.
 */
package app.vendor;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

import com.melvatia.sdk.base.utils.DeviceInfo;

import app.diag.NetUtils;
import app.vendor.VendorManager.Brand;

class ZteVendor extends VendorBase {
    @Override
    public boolean isAvailable() {
        // Checks DeviceInfo.brand rather than the manufacturer, or accepts one specific device
        // code.
        return NetUtils.containsIgnoreBlanks(DeviceInfo.brand, getBrand().brandName) ||
                DeviceInfo.device.equalsIgnoreCase("P725A12");
    }

    @Override
    public Brand getBrand() {
        return Brand.ZTE;
    }

    @Override
    protected boolean isDualWifiActive(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method method = WifiManagerClass.getMethod("getSecondaryStaNetworkInfo");
            return ((android.net.NetworkInfo) method.invoke(wm)).isConnected();
        } catch (Exception exception) {

        }
        return false;
    }

    /**
     * ZTE Query max supported concurrent STA numbers via hidden API; 2 means dual Wi-Fi is supported.
     */
    @Override
    public boolean isDualWifiSupported(Context context) {
        boolean isSupported = false;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Class WifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method method = WifiManagerClass.getMethod("getNumConcurrentStationSupported");
            method.setAccessible(true);
            int number = (int) method.invoke(wm);
            // Only a count of exactly 2 counts as supported; 1 or a larger count returns false.
            if (number == 2) {
                isSupported = true;
            }
        } catch (Exception exception) {

        }
        return isSupported;
    }

    @Override
    public int getTransportType(Context context) {
        // Reads the transport field by name, falling back to -128.
        return getTransportTypeByField("TRANSPORT_SECONDARY_WIFI", -128);
    }

}
