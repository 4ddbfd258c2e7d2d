package com.melvatia.sdk.base.utils;

import android.os.Build;

/**
 * Device values read from Build once; not final, so they can be set before first use.
 */
public class DeviceInfo {
    public static String brand = Build.BRAND == null ? "" : Build.BRAND;
    public static String model = Build.MODEL == null ? "" : Build.MODEL;
    public static String device = Build.DEVICE == null ? "" : Build.DEVICE;

    public static class VersionInfo {
        public static int sdkInt = Build.VERSION.SDK_INT;
    }

    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }
}
