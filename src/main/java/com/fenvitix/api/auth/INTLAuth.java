package com.fenvitix.api.auth;

import com.fenvitix.foundation.INTLLog;

/**
 * Auth facts the plug-ins ask the core for. sAuthResult is the last login result, kept by the core
 * (IT.onPluginRetCallback) from each successful plug-in login result; its plugin data is the channel info.
 */
public class INTLAuth {
    private static volatile INTLAuthResult sAuthResult;

    public static INTLAuthResult getAuthResult() {
        return sAuthResult;
    }

    public static void setAuthResult(INTLAuthPluginResult login) {
        INTLAuthResult result = new INTLAuthResult(login.method_id_, login.ret_code_);
        result.channel_ = login.channel_;
        result.channelid_ = login.channelid_;
        result.channel_info_ = login.plugin_data_;
        sAuthResult = result;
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
