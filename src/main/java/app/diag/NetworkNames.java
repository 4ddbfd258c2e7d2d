package app.diag;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * The SDK's cloud configuration. Every value lives in ConfigStore ("MNA_CONFIG_SP") under the name
 * of its getter without "get"/"is"; requestProxyConfig stores what the control server sends.
 */
public abstract class NetworkNames {
    public static volatile int ctlErrorNo = 0;

    private static int i(String key, int def) {
        return ConfigStore.readInt(AppContext.getContext(), key, def);
    }

    private static long l(String key, long def) {
        return ConfigStore.readLong(AppContext.getContext(), key, def);
    }

    private static String s(String key, String def) {
        return ConfigStore.readString(AppContext.getContext(), key, def);
    }

    private static boolean b(String key, boolean def) {
        return i(key, def ? 1 : 0) != 0;
    }

    public static int getMaxLoopTimeout() { return i("maxLoopTimeout", 60000); }
    public static int getRetryTimes() { return i("retryTimes", 2); }

    /**
     * The bind types the control allows, stored as one comma-separated text ("7,8,12").
     */
    public static Collection<String> getEnabledBindTypes() {
        return Arrays.asList(s("enabledBindTypes", "7,8").split(","));
    }

    public static int getJumpCall() { return i("jumpCall", 1); }
    public static String getDefaultName() { return s("defaultName", "unknown"); }
    public static boolean getDevIdType() { return b("devIdType", true); }
    public static String getExClientIp() { return s("exClientIp", ""); }
    public static String getAppId() { return s("appId", ""); }
    public static String getRegionKey() { return s("regionKey", ""); }
    public static String getBssIp() { return s("bssIp", "0.0.0.0"); }
    public static String getTraceConfig() { return s("traceConfig", ""); }
    public static String getPreferredNetId() { return s("preferredNetId", ""); }

    public static int getDelaysReportLimit() { return i("delaysReportLimit", 1); }
    public static int getSecondaryDelaysReportLimit() { return i("secondaryDelaysReportLimit", 1); }
    public static int getTcpReportLimit() { return i("tcpReportLimit", 1); }
    public static int getSecondaryTcpReportLimit() { return i("secondaryTcpReportLimit", 1); }
    public static int getBindingReportLimit() { return i("bindingReportLimit", 1); }
    public static int getPingReportMax() { return i("pingReportMax", 10); }

    public static int getDelaySwitch() { return i("delaySwitch", 1); }
    public static int getMaxJumpCount() { return i("maxJumpCount", 3); }
    public static int getNetworkSelectMode() { return i("networkSelectMode", 0); }
    public static int getPingMode() { return i("pingMode", 0); }
    public static boolean isDelayEnabled() { return b("delayEnabled", true); }
    public static boolean isPingEnabled() { return b("pingEnabled", false); }
    public static boolean isWifiCollect() { return b("wifiCollect", false); }
    public static boolean isMobileQosOpen() { return b("mobileQosOpen", false); }
    public static boolean isTriggerLogEnabled() { return b("triggerLogEnabled", false); }

    public static int getQueryMaxNum() { return i("queryMaxNum", 3); }
    public static int getScheduledMaxNum() { return i("scheduledMaxNum", 3); }
    public static int getMinIntervalSeconds() { return i("minIntervalSeconds", 30); }
    public static int getTracePingCount() { return i("tracePingCount", 0); }
    public static int getTraceTimeout() { return i("traceTimeout", 30); }
    public static int getTraceCacheSwitch() { return i("traceCacheSwitch", 1); }
    public static int getRealtimeReportSwitch() { return i("realtimeReportSwitch", 0); }
    public static int getGatherLogsSwitch() { return i("gatherLogsSwitch", 0); }
    public static int getPingCount() { return i("pingCount", 1); }
    public static String getDiagnoseSpeedHost() { return s("diagnoseSpeedHost", ""); }
    public static int getDiagnoseSpeedPort() { return i("diagnoseSpeedPort", 0); }
    public static String getDiagnoseSpeedDomain() { return s("diagnoseSpeedDomain", ""); }
    public static int getDelayDetailTimeout() { return i("delayDetailTimeout", 1000); }
    public static int getDelayDetailCount() { return i("delayDetailCount", 3); }
    public static int getClockSyncTimeout() { return i("clockSyncTimeout", 0); }
    public static int getCtlWifiInfo() { return i("ctlWifiInfo", 0); }

    public static void setLinkKey(String key) {
        ConfigStore.writeString(AppContext.getContext(), "linkKey", key);
    }

    public static int getRouterQosSwitch() { return i("routerQosSwitch", 0); }
    public static int getRouterQosParam2() { return i("routerQosParam2", 0); }
    public static int getRouterQosParam3() { return i("routerQosParam3", 0); }
    public static int getRouterQosParam4() { return i("routerQosParam4", 0); }
    public static int getRouterQosParam5() { return i("routerQosParam5", 0); }
    public static int getRouterQosParam6() { return i("routerQosParam6", 0); }
    public static int getRouterQosParam7() { return i("routerQosParam7", 0); }
    public static int getRouterQosParam8() { return i("routerQosParam8", 0); }
    public static int getRouterQosParam9() { return i("routerQosParam9", 0); }
    public static int getRouterQosParam10() { return i("routerQosParam10", 0); }
    public static int getRouterQosParam11() { return i("routerQosParam11", 0); }
    public static int getRouterQosParam12() { return i("routerQosParam12", 0); }
    public static int getRouterQosParam13() { return i("routerQosParam13", 0); }
    public static int getRouterQosParam14() { return i("routerQosParam14", 0); }
    public static int getRouterQosParam15() { return i("routerQosParam15", 0); }
    public static int getRouterQosParam16() { return i("routerQosParam16", 0); }
    public static int getRouterQosParam17() { return i("routerQosParam17", 0); }
    public static int getRouterQosParam18() { return i("routerQosParam18", 0); }
    public static int getRouterQosParam19() { return i("routerQosParam19", 0); }
    public static int getRouterQosParam20() { return i("routerQosParam20", 0); }
    public static int getRouterQosParam21() { return i("routerQosParam21", 0); }
    public static int getDiagnose() { return i("diagnose", 0); }

    public static int getFdBaseSize() { return i("fdBaseSize", 0); }
    public static String getStatusServerHost() { return s("statusServerHost", "status.server.example"); }
    public static long getOneAssistMask() { return l("oneAssistMask", 0L); }
    public static long getTwoPlusAssistMask() { return l("twoPlusAssistMask", 0L); }

    public static String getMainProxyIp() { return s("mainProxyIp", "0.0.0.0"); }
    public static int getMainProxyPort() { return i("mainProxyPort", 0); }
    public static String getSecondProxyIp() { return s("secondProxyIp", "0.0.0.0"); }
    public static int getSecondProxyPort() { return i("secondProxyPort", 0); }
    public static String getExportIp() { return s("exportIp", "0.0.0.0"); }
    public static int getExportPort() { return i("exportPort", 0); }
    public static int getSetId() { return i("setId", 0); }
    public static int getUse3w() { return i("use3w", 0); }

    public static boolean isSwitchConfigEnabled() { return b("switchConfigEnabled", true); }
    public static int getWifiScanSwitch() { return i("wifiScanSwitch", 0); }
    public static int getWifiInfoSwitch() { return i("wifiInfoSwitch", 0); }
    public static int getBssidSwitch() { return i("bssidSwitch", 0); }
    public static int getPcellSwitch() { return i("pcellSwitch", 0); }
    public static int getLbsSwitch() { return i("lbsSwitch", 0); }
    public static int getMobileInfoSwitch() { return i("mobileInfoSwitch", 0); }
    public static int getSdCardSwitch() { return i("sdCardSwitch", 0); }
    public static int getArpSwitch() { return i("arpSwitch", 0); }

    /**
     * Posts the network key and the device snapshot to the control server ("proxyConfigUrl") and
     * stores every value of the JSON reply under its key. 0 ok, 1 no server, 2 transport error,
     * 3 bad reply, or the reply's non-zero "errno".
     */
    public static int requestProxyConfig(String networkKey, DeviceInfo deviceInfo) {
        Context context = AppContext.getContext();
        String url = s("proxyConfigUrl", "");
        if (context == null || TextUtils.isEmpty(url) || deviceInfo == null) {
            return 1;
        }
        String reply;
        try {
            JSONObject body = new JSONObject();
            body.put("netkey", networkKey).put("appid", deviceInfo.getAppId()).put("devid", deviceInfo.getDeviceId())
                    .put("model", deviceInfo.getModel()).put("manufacturer", deviceInfo.getManufacturer())
                    .put("operator", deviceInfo.getNetworkOperator()).put("ip", deviceInfo.getIpAddress())
                    .put("nettype", deviceInfo.getNetworkType()).put("carrier", deviceInfo.getCarrier());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                reply = new String(in.readAllBytes(), "UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.e("requestProxyConfig exception:" + e);
            return 2;
        }
        try {
            JSONObject json = new JSONObject(reply);
            int errno = json.optInt("errno", 0);
            ctlErrorNo = errno;
            if (errno != 0) {
                return errno;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    ConfigStore.writeInt(context, key, (Integer) value);
                } else if (value instanceof Long) {
                    ConfigStore.writeLong(context, key, (Long) value);
                } else if (!"errno".equals(key)) {
                    ConfigStore.writeString(context, key, String.valueOf(value));
                }
            }
            return 0;
        } catch (Exception e) {
            Logger.e("requestProxyConfig bad reply:" + e);
            return 3;
        }
    }
}
