/*
 * Decides whether the SDK may collect each kind of network, cell, location or storage data by
 * combining a numeric switch from configuration with Android runtime permissions. Each check takes
 * its switch from NetworkNames when switch config is enabled, and otherwise from the legacy
 * ExportConfig getter. For most checks, checkSwitchType reads the ones digit to decide which
 * RequestType may proceed, then checkLocationSwitch reads the tens digit to decide whether fine
 * location permission is also required. The ARP checks instead pick a probing method by OS API
 * level, and the class keeps no state.
 */
package com.melvatia.sdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.File;

import app.diag.ExportConfig;
import app.diag.Logger;
import app.diag.NetworkNames;
import app.diag.SdkInfo;

public abstract class PermissionChecker {

    /**
     * 检查是否允许扫描wifi列表
     */
    public static boolean checkWifiScanPermission(Context context, RequestType reqType) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getWifiScanSwitch();
        } else {
            inputSwitch = ExportConfig.getWifiScanSwitchLegacy();
        }
        // Worked example: switch 12 gives ones digit 2, so only REQ_TYPE_ONLY_ONCE passes here,
        // and tens digit 1 then skips the location permission check.
        final boolean checkValue = checkSwitchType("wifiScan", inputSwitch, reqType);
        if (!checkValue) {
            return false;
        }
        return checkLocationSwitch(context, "wifiScan", inputSwitch);
    }

    /**
     * 检查是否允许获取wifi信息
     */
    public static boolean checkWifiInfoPermission(Context context, RequestType reqType) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getWifiInfoSwitch();
        } else {
            inputSwitch = ExportConfig.getWifiInfoSwitchLegacy();
        }
        final boolean checkValue = checkSwitchType("wifiInfo", inputSwitch, reqType);
        if (!checkValue) {
            return false;
        }
        return checkLocationSwitch(context, "wifiInfo", inputSwitch);
    }

    /**
     * 检查是否允许获取wifi的bssid
     */
    public static boolean checkBssidPermission(Context context, RequestType reqType) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getBssidSwitch();
        } else {
            inputSwitch = ExportConfig.getBssidSwitchLegacy();
        }
        final boolean checkValue = checkSwitchType("bssid", inputSwitch, reqType);
        if (!checkValue) {
            return false;
        }
        return checkLocationSwitch(context, "bssid", inputSwitch);
    }

    /**
     * 检查是否允许获取手机基站信息
     */
    public static boolean checkPcellPermission(Context context, RequestType reqType) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getPcellSwitch();
        } else {
            inputSwitch = ExportConfig.getPcellSwitchLegacy();
        }
        final boolean checkValue = checkSwitchType("pcell", inputSwitch, reqType);
        if (!checkValue) {
            return false;
        }
        return checkLocationSwitch(context, "pcell", inputSwitch);
    }

    /**
     * 检查是否允许获取lbs信息
     */
    public static boolean checkLbsPermission(Context context) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getLbsSwitch();
        } else {
            inputSwitch = ExportConfig.getLbsSwitchLegacy();
        }
        // Unlike the other data checks, the request type is not consulted here: any nonzero switch
        // goes straight to the tens-digit location check, so 5 (tens digit 0) still requires fine
        // location permission.
        if (inputSwitch == 0) {
            Logger.debug("checkLbsPermission lbs switch not open");
            return false;
        }
        return checkLocationSwitch(context, "lbs", inputSwitch);
    }

    /**
     * 检查是否允许获取手机信息
     */
    public static boolean checkMobileInfoPermission(Context context, RequestType reqType) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getMobileInfoSwitch();
        } else {
            inputSwitch = ExportConfig.getMobileInfoSwitchLegacy();
        }
        final boolean checkValue = checkSwitchType("mobileInfo", inputSwitch, reqType);
        if (!checkValue) {
            return false;
        }
        return checkLocationSwitch(context, "mobileInfo", inputSwitch);
    }

    public static boolean checkSdCardPermission(Context context) {
        int inputSwitch;
        if (NetworkNames.isSwitchConfigEnabled()) {
            inputSwitch = NetworkNames.getSdCardSwitch();
        } else {
            inputSwitch = ExportConfig.getSdCardSwitchLegacy();
        }
        // Only zero is treated as closed, and the tens digit plays no part; any other value falls
        // through to the storage permission check.
        if (inputSwitch == 0) {
            Logger.debug("checkSdCardPermission paste switch not open");
            return false;
        }
        return checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 按开关个位判断请求类型：1 总是允许，2 仅允许ONLY_ONCE，3 允许ONLY_ONCE和ONLY_CHANGE，其余不允许。
     */
    private static boolean checkSwitchType(String name, int inputSwitch, RequestType reqType) {

        // Java's remainder keeps the sign, so a negative switch such as -1 yields -1 and lands in
        // the default branch, as does 0 or any ones digit of 4 through 9; for example, 23 gives 3.
        final int key = inputSwitch % 10;
        switch (key) {
            case 1: {
                return true;
            }
            case 2: {
                if (reqType == RequestType.REQ_TYPE_ONLY_ONCE) {
                    return true;
                }
                // No return follows the log, so control reaches the break and the method returns
                // false; REQ_TYPE_ALWAYS passes only when the digit is 1.
                Logger.debug("check [" + name + "] Permission fail, switch allow ONLY_ONCE, curType:"
                        + reqType.getTypeName());
            }
            break;
            case 3: {
                if (reqType == RequestType.REQ_TYPE_ONLY_ONCE || reqType == RequestType.REQ_TYPE_ONLY_CHANGE) {
                    return true;
                }
                Logger.debug("check [" + name + "] Permission fail, switch allow ONLY_ONCE and ONLY_CHANGE, curType:"
                        + reqType.getTypeName());
            }
            break;
            default: {
                Logger.debug("check [" + name + "] Permission fail, switch not open");
            }
            break;
        }
        return false;
    }

    /**
     * 检查ARP开关是否打开
     */
    public static boolean checkArpSwitchOpen() {
        // Any nonzero ARP switch counts as open here, while checkArpReadPermission below accepts
        // only the value 2.
        if (NetworkNames.getArpSwitch() == 0) {
            Logger.debug("getRouterInfo checkArpReadPermission arp switch close, return 1");
            return false;
        }
        return true;
    }

    /**
     * 检查是否能读取ARP信息，按系统版本选择读取方式
     */
    public static boolean checkArpReadPermission() {
        // Every value other than 2, including other nonzero values that checkArpSwitchOpen
        // accepts, makes this method return false before any probing is done.
        if (NetworkNames.getArpSwitch() != 2) {
            Logger.debug("getRouterInfo checkArpReadPermission arp switch not use arp, only icmp");
            return false;
        }

        final int sdkInt = DeviceInfo.VersionInfo.sdkInt;
        // API 33 and above probe only through the native call; API 29 to 32 try the shell command
        // first and fall back to the native call only if it fails (short-circuit ||); older
        // versions only test the /proc file.
        if (sdkInt > 32) {
            return checkIpNeighborViaJni();
        }
        if (sdkInt >= 29) {
            return checkIpNeighborCommand() || checkIpNeighborViaJni();
        }
        return canReadArpFile();
    }

    /**
     * Only checks that the file exists and is readable; its contents are never opened or parsed.
     */
    private static boolean canReadArpFile() {
        final File file = new File("/proc/net/arp");

        if (!file.exists()) {
            Logger.error("getRouterInfo failed to find arp");
            return false;
        }

        if (!file.canRead()) {
            Logger.error("getRouterInfo failed to read arp");
            return false;
        }
        return true;
    }


    private static boolean checkIpNeighborCommand() {
        Process process = null;
        try {
            final String cmd = "ip neighbor";
            // waitFor blocks until the command ends; success is judged solely by a zero exit code,
            // and the command's output is never read.
            process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
            if (process.exitValue() != 0) {
                Logger.error("getRouterInfo Q failed to get arp");
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.error("getRouterInfo Q failed to get arp, exception:" + e);
            return false;
        } finally {
            // The process is destroyed in every outcome, and any Throwable from destroy is
            // swallowed so cleanup cannot change the boolean already chosen.
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Throwable e) {
            }
        }
    }

    private static boolean checkIpNeighborViaJni() {
        AutoCloseInputStream inputStream = null;
        try {
            // Index 0 is the read end and index 1 the write end; wrapping the read end lets the
            // finally block close it through the stream.
            final ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createPipe();
            final ParcelFileDescriptor readSide = descriptors[0];
            final ParcelFileDescriptor writeSide = descriptors[1];
            inputStream = new AutoCloseInputStream(readSide);
            // detachFd hands the raw write descriptor to the native call, so the Java object no
            // longer owns or closes it; only the returned exit value is used, and nothing is read
            // from the pipe.
            final int exitValue = MnaJniWrapper.readIpNeighbor(writeSide.detachFd());
            if (exitValue != 0) {
                Logger.debug("getRouterInfo T error exitValue:" + exitValue);
                return false;
            }
            return true;
        } catch (Throwable e) {
            // Throwable rather than Exception is caught, so errors such as a missing native
            // library also produce false instead of propagating.
            Logger.debug("getRouterInfo T failed to get arp, exception:" + e);
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 开关十位为1时忽略用户设置，否则检查精确定位权限。
     */
    private static boolean checkLocationSwitch(Context context, String name, int inputSwitch) {
        // Integer division keeps every digit above the ones place, so 13 gives 1 and skips the
        // permission check, while 23 gives 2 and 113 gives 11, and both of those require fine
        // location permission.
        final int key = inputSwitch / 10;
        if (key == 1) {
            Logger.debug("check [" + name + ":" + inputSwitch
                    + "] location permission success, ignore user setting");
            return true;
        }
        return checkFineLocationPermission(context);
    }

    /**
     * 检查权限是否授予。
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        boolean res = false;
        try {
            // Below API 23 permissions are granted at install time, and an app targeting below 23
            // keeps that legacy model, so both cases count as granted without asking the system.
            if (DeviceInfo.VersionInfo.sdkInt >= 23) {
                if (SdkInfo.targetSdkVersion >= 23) {
                    res = (context.checkSelfPermission(permission)
                            == PackageManager.PERMISSION_GRANTED);
                } else {
                    res = true;
                }
            } else {
                res = true;
            }
        } catch (Exception e) {
            // res is still false at this point, so an exception from the permission query makes
            // the check fail.
            Logger.warn("checkPermissionGranted exception:" + e);
        }
        if (!res) {
            Logger.debug("checkPermissionGranted of " + permission + ", res:" + res);
        }

        return res;
    }

    /**
     * 检查电话权限。
     */
    public static boolean checkPhoneStatePermission(Context context) {
        return checkPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 检查精确定位权限。
     */
    public static boolean checkFineLocationPermission(Context context) {
        return checkPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Request kinds compared against the ones digit of a switch; each constant's typeName equals
     * its own name and is used only in log messages.
     */
    public enum RequestType {
        REQ_TYPE_ONLY_ONCE("REQ_TYPE_ONLY_ONCE"),
        REQ_TYPE_ONLY_CHANGE("REQ_TYPE_ONLY_CHANGE"),
        REQ_TYPE_ALWAYS("REQ_TYPE_ALWAYS");

        RequestType(String name) {
            this.typeName = name;
        }

        public String getTypeName() {
            return typeName;
        }

        private final String typeName;
    }
}
