package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.CRC32;

import app.diag.ConfigStore;
import app.diag.Logger;

/**
 * App and device identity: device id and its 32-bit key, versions, package and signature.
 */
public abstract class AppInfoUtils {
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getModel(Context context, String defaultName) {
        return TextUtils.isEmpty(Build.MODEL) ? defaultName : Build.MODEL;
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIpAddress(Context context) {
        return context == null ? "" : NetworkInfoUtils.getDtIp(context);
    }

    /**
     * The Android id when useAndroidId is set and there is one, else an id made once and kept in
     * the SDK config.
     */
    public static String getDeviceId(Context context, boolean useAndroidId) {
        if (context == null) {
            return "";
        }
        if (useAndroidId) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        String uuid = ConfigStore.readString(context, "mna_device_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            ConfigStore.writeString(context, "mna_device_uuid", uuid);
        }
        return uuid;
    }

    /**
     * The device key: CRC32 of the id text (unsigned 32 bits).
     */
    public static long getDevKey(String deviceId) {
        CRC32 crc = new CRC32();
        crc.update((deviceId == null ? "" : deviceId).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static long getId(Context context, boolean useAndroidId) {
        return getDevKey(getDeviceId(context, useAndroidId));
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHardwareOs() {
        return getManufacturer() + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getSignatureSha1(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.d("getSignatureSha1 exception:" + e);
            return "";
        }
    }

    /**
     * The app's meta-data value under key, else the country of the default locale.
     */
    public static String getRegionInfo(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && !TextUtils.isEmpty(key) && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Exception e) {
            Logger.d("getRegionInfo exception:" + e);
        }
        return java.util.Locale.getDefault().getCountry();
    }

    /**
     * Bit 0 the app may use the internet, bit 1 on Wi-Fi, bit 2 on mobile data.
     */
    public static long getAppNetworkFlag(Context context, boolean useCached) {
        if (context == null) {
            return 0;
        }
        long flag = 0;
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            flag |= 1;
        }
        int type = NetworkInfoUtils.getNetworkState(context, useCached);
        if (NetworkInfoUtils.isWifiType(type)) {
            flag |= 2;
        } else if (NetworkInfoUtils.isMobileType(type)) {
            flag |= 4;
        }
        return flag;
    }

    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
