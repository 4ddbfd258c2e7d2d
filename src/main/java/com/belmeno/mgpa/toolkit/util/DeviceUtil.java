package com.belmeno.mgpa.toolkit.util;

import android.os.Build;

public class DeviceUtil {
    public static String getProductBrand() {
        return Build.BRAND;
    }

    public static String getProductManufacture() {
        return Build.MANUFACTURER;
    }
}
