package com.fenvitix.api.auth;

import com.fenvitix.foundation.INTLLog;

/**
 * Auth facts the plug-ins ask the core for. sAuthResult is the last login result, kept by the core.
 */
public class INTLAuth {
    private static INTLAuthResult sAuthResult;

    public static INTLAuthResult getAuthResult() {
        return sAuthResult;
    }

    public static int getPluginAuthOverTime(String plugin, int defaultSeconds) {
        INTLLog.i("getPluginAuthOverTime " + plugin + " : " + defaultSeconds);
        return defaultSeconds;
    }

    public static int getPluginWebAuthOverTime(int defaultSeconds) {
        INTLLog.i("getPluginWebAuthOverTime : " + defaultSeconds);
        return defaultSeconds;
    }
}
