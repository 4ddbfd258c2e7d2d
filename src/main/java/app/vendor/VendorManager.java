package app.vendor;

import android.content.Context;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;

import com.melvatia.sdk.base.utils.AppInfoUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.diag.Checkable;
import app.diag.NetUtils;

/**
 * Picks the phone vendor whose extensions (dual/third Wi-Fi, dual cellular) can be used, and is the
 * third-Wi-Fi facade over it. A registered checker that refuses turns every vendor off.
 */
public class VendorManager {
    public enum Brand {
        NONE("", ""),
        VIVO("vivo", "iqoo"),
        XIAO_MI("xiaomi", "redmi"),
        ZTE("zte", "nubia"),
        OPPO("oppo", "oneplus");

        public final String brandName;
        public final String fallbackBrandName;

        Brand(String brandName, String fallbackBrandName) {
            this.brandName = brandName;
            this.fallbackBrandName = fallbackBrandName;
        }
    }

    private static final List<VendorBase> vendors = Arrays.asList(new VivoVendor(), new XiaomiVendor(), new ZteVendor());
    private static final List<Checkable> checkers = new CopyOnWriteArrayList<>();

    protected VendorManager() {
    }

    public void register(Checkable checker) {
        if (checker != null) {
            checkers.add(checker);
        }
    }

    private static boolean isAllowed() {
        for (Checkable checker : checkers) {
            if (!checker.check()) {
                return false;
            }
        }
        return true;
    }

    private static VendorBase getVendor() {
        if (!isAllowed()) {
            return null;
        }
        for (VendorBase vendor : vendors) {
            if (vendor.isAvailable()) {
                return vendor;
            }
        }
        return null;
    }

    /**
     * The first available vendor's brand, else the brand the manufacturer names, else NONE.
     */
    public static Brand getVendorBrand() {
        if (!isAllowed()) {
            return Brand.NONE;
        }
        VendorBase vendor = getVendor();
        if (vendor != null) {
            return vendor.getBrand();
        }
        String manufacturer = AppInfoUtils.getManufacturer();
        for (Brand brand : Brand.values()) {
            if (NetUtils.containsIgnoreBlanks(manufacturer, brand.brandName)
                    || NetUtils.containsIgnoreBlanks(manufacturer, brand.fallbackBrandName)) {
                return brand;
            }
        }
        return Brand.NONE;
    }

    public boolean registerNetworkCallback(Context context, NetworkCallback callback) {
        VendorBase vendor = getVendor();
        return vendor != null && vendor.releaseAuxNetwork(context, callback);
    }

    public boolean bindNetwork(Context context, Network network) {
        VendorBase vendor = getVendor();
        return vendor != null && vendor.isNetworkValid(context, network) && vendor.isNetworkUsable(context, network);
    }

    public boolean isConnected(Context context) {
        VendorBase vendor = getVendor();
        return vendor != null && vendor.isAuxUsable(context);
    }

    public boolean isEnabled(Context context) {
        VendorBase vendor = getVendor();
        return vendor != null && vendor.requiresLocation(context);
    }

    public boolean isReady(Context context) {
        VendorBase vendor = getVendor();
        return vendor != null && vendor.isBeingDetected(context);
    }
}
