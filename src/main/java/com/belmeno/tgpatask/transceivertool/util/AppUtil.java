package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

/**
 * Request fields that stay the same for the whole run (package, version, device), and the local
 * IPv4 address for TransceiverManager.localIp4.
 */
public class AppUtil {
    private static final HashMap<String, String> commonParams = new HashMap<>();

    public static synchronized void init(Context context) {
        commonParams.put("pkg_name", context.getPackageName());
        String pkgVersion = "";
        try {
            pkgVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "get package version failed:" + e.toString());
        }
        commonParams.put("pkg_version", pkgVersion);
        commonParams.put("manufacturer", Build.MANUFACTURER);
        commonParams.put("model", Build.MODEL);
        commonParams.put("os_version", Build.VERSION.RELEASE);
        commonParams.put("os_sdk", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("plat_type", "Android");
        TransceiverManager.getInstance().localIp4 = getLocalIp4();
    }

    public static synchronized HashMap<String, String> getCommonParams() {
        return new HashMap<>(commonParams);
    }

    private static String getLocalIp4() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "get local ip failed:" + e.toString());
        }
        return null;
    }
}
