// Stand-in for the transport native library: records what the Java side hands to it.
package com.melvatia.sdk.base.jni;

import java.util.ArrayList;
import java.util.List;

public class TransportManagerJniWrapper {
    public static final List<String> calls = new ArrayList<>();
    public static volatile String assistIpPort = "";
    public static volatile int assistErrorCode = 0;

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static void checkSpeedIpAndVpnIp() { record("checkSpeedIpAndVpnIp"); }
    public static void transportActionStartSpeed(String deviceId) { record("start:" + deviceId); }
    public static void transportActionEndSpeed(String deviceId) { record("end:" + deviceId); }
    public static void markUpdateGameAssistServerIp() { record("markUpdateGameAssistServerIp"); }
    public static void updateGameAssistFilterConfig(String version) { record("filter:" + version); }
    public static void transportInfo(int errorCode, String info) { record("info:" + errorCode + ":" + info); }

    public static void transportInfoFpsMoveClick(String proxyIp, String proxyPort, String proxyInfo) {
        record("fps:" + proxyIp + ":" + proxyPort + ":" + proxyInfo);
    }

    public static String getAssistIpPort() { return assistIpPort; }
    public static int getAssistErrorCode() { return assistErrorCode; }

    public static synchronized String getAssistRecordString() {
        return String.join(";", calls);
    }
}
