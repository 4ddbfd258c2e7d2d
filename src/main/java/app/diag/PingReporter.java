/*
 * Pings one address on a pool thread, classifies the outcome into a code, optionally notifies
 * Unity, and sends a ping report, all from static methods. startPing picks the target from the
 * current VPN ip and the trace config, then hands off to pingAndReport. pingAndReport runs the
 * ping and network checks on the pool, hands the notification to another TaskExecutors task, then
 * calls reportPing. The static pingCount is shared by every caller, and reportPing is synchronized
 * so its cap holds across concurrent pool tasks.
 */
package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkChangeReceiver;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import evrovia.NetPinger;
import report.ReporterFactory;
import report.ReportType;

public abstract class PingReporter {
    /**
     * Number of ping reports sent so far in this process. It is compared against getPingReportMax
     * and is never reset here.
     */
    private static int pingCount = 0;

    private static String formatPingDetail(String ip, int code, String detail) {
        try {
            return ip + "#" + code + "#" + detail;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The target is NetPinger.pickInnerLanLast over the current VPN ip and trace config; every
     * other argument passes through to pingAndReport unchanged.
     */
    public static void startPing(final String tag, final int interval, final int count, final int timeout, final boolean firstWifi, final int callFrom) {
        String pendingRequest = QosState.getVpnIp();
        pingAndReport(NetPinger.pickInnerLanLast(pendingRequest, NetworkNames.getTraceConfig()), tag, interval, count, timeout, firstWifi, callFrom);
    }

    public static void pingAndReport(final String ip, final String tag, final int interval, final int count, final int timeout, final boolean firstWifi, final int callFrom) {
        // The ping and all later steps run off the calling thread, so this method returns at once
        // without a result.
        TaskExecutors.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // Taken before the ping, so any network change NetworkChangeReceiver records
                    // after this moment marks the result as changed.
                    long startTime = System.currentTimeMillis();
                    int firstNetType = NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext());
                    int code;
                    String detail;
                    // A ping runs when firstWifi is false or the starting network is not a mobile
                    // type.
                    if (firstWifi && NetworkInfoUtils.isMobileType(firstNetType)) {
                        // wifi-only ping requested while on a mobile network
                        code = -7;
                        detail = "";
                    } else {
                        NetPinger.PingResult pingResult = NetPinger.ping(ip, count, interval, timeout);
                        // Both tests are needed: the type comparison catches a switch to a
                        // different type, and the change timestamp also catches a change that ends
                        // on the same type.
                        int endNetType = NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext());
                        detail = pingResult.joinResults();
                        // -102: the network changed while pinging
                        code = (endNetType == firstNetType && NetworkChangeReceiver.getLastChangeTime() <= startTime) ? Math.min(pingResult.avgDelay, 0) : -102;
                    }
                    // Final copies so the anonymous Runnable below can capture the values.
                    final int code2 = code;
                    final String detailCopy = detail;
                    // The notification is handed to TaskExecutors.runOn, and this pool task goes
                    // straight on to reportPing without waiting for it.
                    TaskExecutors.runOn(new Runnable() {
                        @Override
                        public void run() {
                            if (AppContext.isNotifyEnabled()) {
                                // Logged whenever notifications are enabled, but passed to Unity
                                // only when detail is non-null.
                                String str = "OnPingNotify:" + tag + "%%" + code2 + "%%" + ip + "%%" + detailCopy;
                                Logger.d(str);
                                if (detailCopy != null) {
                                    AppContext.onNotifyUnity();
                                    MnaJniWrapper.sendToUnity(str);
                                }
                            }
                        }
                    });
                    // The report is sent whether or not notifications are enabled.
                    PingReporter.reportPing(tag, ip, interval, timeout, code2, detail, callFrom, startTime, firstNetType);
                } catch (Exception e) {
                    Logger.e("getPingResult exception:" + e);
                }
            }
        });
    }

    /**
     * Once pingCount reaches the max, every later call only logs and returns; with a max of 3, the
     * fourth call sends nothing.
     */
    private static synchronized void reportPing(String tag, String ip, int interval, int timeout, int code, String detail, int callFrom, long pingTime, int firstNetType) {
        int maxReports = NetworkNames.getPingReportMax();
        if (pingCount >= maxReports) {
            Logger.d("getPingResult ino_ping_p count:" + pingCount + " exceed control max " + maxReports);
            return;
        }
        // Incremented before building, so count_total is the 1-based number of this report.
        pingCount++;
        ReportBuilder report = ReporterFactory.create(ReportType.PING);
        String devId = AppInfoUtils.getDeviceId(AppContext.getContext(), NetworkNames.getDevIdType());
        // end_net is read at report time and can differ from first_net; ping_report carries the
        // cap itself.
        report.add("devid", devId).add("devkey", String.valueOf(AppInfoUtils.getDevKey(devId))).add("ex_client_ip", String.valueOf(NetworkNames.getExClientIp())).add("first_net", String.valueOf(firstNetType)).add("end_net", String.valueOf(NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext()))).add("mnaver", SdkInfo.getVersion()).add("gamever", String.valueOf(AppInfoUtils.getAppVersion(AppContext.getContext()))).add("openid", String.valueOf(QosState.pendingRequest)).add("ping_report", String.valueOf(maxReports)).add("ip", String.valueOf(ip)).add("ping_time", String.valueOf(pingTime)).add("tag", String.valueOf(tag)).add("interval", String.valueOf(interval)).add("pkg_timeout", String.valueOf(timeout)).add("count_total", String.valueOf(pingCount)).add("init_time", String.valueOf(AppContext.getInitTime())).add("call_from", String.valueOf(callFrom)).add("thread_name", Thread.currentThread().getName()).add("ping_detail", formatPingDetail(ip, code, detail)).add("hardware_os", AppInfoUtils.getHardwareOs()).send();
    }
}
