package com.fenvitix.api.analytics;

import com.fenvitix.foundation.INTLLog;

/**
 * Ids of the other analytics channels. No such channel (Firebase) is part of this build, so each
 * id is empty.
 */
public class INTLAnalytics {

    public static String getInstanceID(String channel) {
        INTLLog.i("getInstanceID: no analytics channel " + channel);
        return "";
    }

    public static String getInstallationID(String channel) {
        INTLLog.i("getInstallationID: no analytics channel " + channel);
        return "";
    }
}
