// Stand-in for the phone makers' system services (vendor bridge): no vendor answers, sent data is recorded.
package com.belmeno.mgpa.vendor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VendorBridgeManager {
    public static final Map<Integer, String> configData = new HashMap<>();
    public static final Map<Integer, String> gameInfo = new HashMap<>();
    public static final Map<Integer, String> sspInfo = new HashMap<>();
    public static IVendorBridge.LogTool logTool;
    public static IVendorBridge.OSTool osTool;
    public static ArrayList<VendorBridgeType> bridgeTypes;
    public static ServerConnectionListener listener;

    public static void setConfigData(int type, String value) {
        configData.put(type, value);
    }

    public static void setProxyUtils(IVendorBridge.LogTool log, IVendorBridge.OSTool os) {
        logTool = log;
        osTool = os;
    }

    // No vendor service answers here: the listener is kept and told the connection failed.
    public static void checkAvailableVendorBridge(Context context, ArrayList<VendorBridgeType> types, ServerConnectionListener connectionListener) {
        bridgeTypes = types;
        listener = connectionListener;
        connectionListener.onConnectFail();
    }

    public static void updateGameInfo(HashMap<Integer, String> data) {
        gameInfo.putAll(data);
    }

    public static void updateGameInfo(int key, String value) {
        gameInfo.put(key, value);
    }

    public static void updateGameInfoToSSP(int key, String value) {
        sspInfo.put(key, value);
    }

    public static void updateGameInfoToSSP(HashMap<Integer, String> data) {
        sspInfo.putAll(data);
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        return VendorBridgeType.NONE;
    }

    public static String getSystemData(VendorKey key, String defaultValue) {
        return defaultValue;
    }

    public static String getSystemData(String key, String defaultValue) {
        return defaultValue;
    }

    public static String getSSPHardwareData() {
        return "";
    }

    public static boolean isSSPAvailable() {
        return false;
    }
}
