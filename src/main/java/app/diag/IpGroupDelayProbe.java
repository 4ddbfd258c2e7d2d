/*
 * Measures delays to a group of IP:port targets through the native layer and delivers the result
 * two ways. queryIpGroupDelays runs the measurement on a TCP or general speed-test executor. It
 * then posts the JSON to another executor for logging, the observer callback and optional
 * forwarding to Unity, while the worker thread goes on to file a report. callFrom drives every
 * later choice: the notify prefix, the observer, whether Unity is told, and which counter caps
 * reporting. The counters sit in a static six-slot array that keeps its state across calls until
 * resetCounters zeroes their per-window counts.
 */
package app.diag;

import com.melvatia.sdk.IpGroupDelaysObserver;
import com.melvatia.sdk.MNAManager;
import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.jni.entity.CloudRet;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import report.ReportType;
import report.ReporterFactory;

public abstract class IpGroupDelayProbe {
    /**
     * One lazily created counter for each callFrom value from 0 to 5; values outside that range
     * get a throwaway counter from getCounter, so their counts are never kept.
     */
    private static final ProbeCounter[] probeCounters = new ProbeCounter[6];

    private static String rewriteIpPort(final String sourceIp, String ipPort) {
        try {
            String[] split = sourceIp.split(",");
            for (String str : split) {
                int index = str.indexOf(":");
                // indexOf can only return -1 or a position inside the string, so this check only
                // skips entries without a colon.
                if (index >= 0 && index < str.length()) {
                    String orig = str.substring(0, index + 1);
                    String src = str.substring(index + 1) + ":";
                    // The first entry of ipPort has no leading comma, so it is matched at the
                    // start; later entries are matched together with their comma, which anchors
                    // the match at an entry boundary.
                    if (ipPort.startsWith(orig)) {
                        ipPort = ipPort.replaceFirst(orig, src);
                    } else {
                        ipPort = ipPort.replaceFirst("," + orig, "," + src);
                    }
                }
            }
            return ipPort;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Zeroes only the per-window count of each counter that exists; totalCount keeps growing
     * across resets, and maxCount is reloaded on every report anyway.
     */
    public static void resetCounters() {
        for (ProbeCounter counter : probeCounters) {
            if (counter != null) {
                counter.count = 0;
            }
        }
    }

    /**
     * Starts an asynchronous probe and returns at once; the result arrives later through the
     * observer, Unity and the report. Protocol 6 is handled as TCP here and in the report's
     * proto_tcp field.
     */
    public static void queryIpGroupDelays(final String group, final String ipPort, final int interval, final int timeout, final int pkgTimeout, final int protocol, final int bindNetType, final int callFrom) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    CloudRet getIpGroupDelaysRet = MnaJniWrapper.getIpGroupDelaysWithBinding(ipPort, interval, timeout, pkgTimeout, protocol, bindNetType);
                    // A null native result is treated as success with empty JSON, so it is still
                    // notified and reported but never triggers the resource upload below.
                    final int retCode = getIpGroupDelaysRet != null ? getIpGroupDelaysRet.errno : 0;
                    final String json = getIpGroupDelaysRet != null ? getIpGroupDelaysRet.json : "";
                    // The notification is posted to another executor and not awaited, so the
                    // report below may be sent before or after observers see the result.
                    TaskExecutors.runOn(new Runnable() {
                        @Override
                        public void run() {
                            // A result that arrives while AppContext is not initialized is dropped
                            // without notice; the report below is still attempted.
                            if (AppContext.isInitialized()) {
                                String notifyMsg = getNotifyPrefix(callFrom) + group + "%%" + json;
                                Logger.d(notifyMsg);
                                if (json != null) {
                                    IpGroupDelaysObserver observer = getObserver(callFrom);
                                    if (observer != null) {
                                        observer.OnGetIpGroupDelaysNotify(group, json);
                                    }
                                    // callFrom 0 still reaches the MNAManager observer but is
                                    // never forwarded to Unity.
                                    if (!isNoNotify(callFrom)) {
                                        MnaJniWrapper.sendToUnity(notifyMsg);
                                    }
                                }
                            }
                        }
                    });
                    IpGroupDelayProbe.reportDelays(group, ipPort, interval, pkgTimeout, retCode, json, protocol, bindNetType, callFrom, startTime);
                    // A non-zero native error code also hands the raw JSON to ResUpdater with the
                    // fixed tag 113.
                    if (retCode != 0) {
                        ResUpdater.sendResBase64(113, json);
                    }
                } catch (Exception e) {
                    Logger.e("getIpGroupDelays exception:" + e);
                }
            }
        };
        if (protocol == 6) {
            TaskExecutors.runTcpSpeedTest(runnable);
        } else {
            TaskExecutors.runSpeedTest(runnable);
        }
    }

    /**
     * Maps callFrom to the message prefix: 0 gives NoNotify, 5 the binding prefix, 3 and 4 the TCP
     * prefix, and any other value, including 1, 2 and negatives, the plain prefix.
     */
    private static String getNotifyPrefix(int callFrom) {
        if (isNoNotify(callFrom)) {
            return "NoNotify:";
        }
        if (callFrom == 5) {
            return "OnGetIpGroupDelaysWithBindingNotify:";
        }
        if (callFrom == 3 || callFrom == 4) {
            return "OnGetIpGroupDelaysTCPNotify:";
        }
        return "OnGetIpGroupDelaysNotify:";
    }

    /**
     * Follows the same callFrom mapping as getNotifyPrefix, so each prefix pairs with its
     * observer; a null return is skipped by the caller.
     */
    private static IpGroupDelaysObserver getObserver(int callFrom) {
        if (isNoNotify(callFrom)) {
            return MNAManager.GetIpGroupDelaysObserver();
        }
        if (callFrom == 5) {
            return AppContext.getBindingDelaysObserver();
        }
        if (callFrom == 3 || callFrom == 4) {
            return AppContext.getTcpDelaysObserver();
        }
        return AppContext.getIpGroupDelaysObserver();
    }

    private static boolean isNoNotify(int callFrom) {
        return callFrom == 0;
    }

    /**
     * Sends one report per probe until the counter for callFrom reaches its limit. Example: with a
     * limit of 3, the first three calls send count_before_pvp 1, 2 and 3, and the fourth only
     * logs. callFrom 0 and out-of-range values have a limit of 0, so they never report.
     */
    private static void reportDelays(String logDesc, String ipPortGroup, int interval, int pkgTimeout, int errCode, String delays, int protocol, int bindNetType, int callFrom, long speedTime) {
        ProbeCounter counter = getCounter(callFrom);
        int count = counter.count;
        if (count >= counter.maxCount) {
            Logger.d("getIpGroupDelays ino_smoba_speed_p, callFrom: " + callFrom + ", count:" + counter.count + ", exceed control max " + counter.maxCount);
            return;
        }
        // The count is raised before the report is built, so the reported count includes this
        // call.
        counter.count = count + 1;
        counter.totalCount++;
        NetworkInfoUtils.DtTypeInfo dtInfo = NetworkInfoUtils.getDtTypeInfo(AppContext.getContext());
        ReportBuilder rb = ReporterFactory.create(ReportType.SMOBA_SPEED);
        String devId = AppInfoUtils.getDeviceId(AppContext.getContext(), NetworkNames.getDevIdType());
        // speed_detail carries the delays with addresses rewritten by rewriteIpPort, or "" if that
        // fails.
        rb.add("devid", devId).add("devkey", String.valueOf(AppInfoUtils.getDevKey(devId))).add("ex_client_ip", String.valueOf(NetworkNames.getExClientIp())).add("net", String.valueOf(NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext()))).add("mnaver", SdkInfo.getVersion()).add("gamever", String.valueOf(AppInfoUtils.getAppVersion(AppContext.getContext()))).add("openid", String.valueOf(QosState.pendingRequest)).add("smoba_speed_report", String.valueOf(counter.maxCount)).add("ip_port_group", String.valueOf(ipPortGroup)).add("speed_time", String.valueOf(speedTime)).add("vpn_ip", String.valueOf(dtInfo.vpnInfo.ip)).add("tag", String.valueOf(logDesc)).add("interval", String.valueOf(interval)).add("pkg_timeout", String.valueOf(pkgTimeout)).add("count_before_pvp", String.valueOf(counter.count)).add("count_total", String.valueOf(counter.totalCount)).add("init_time", String.valueOf(AppContext.getInitTime())).add("call_from", String.valueOf(callFrom)).add("bind_net_type", String.valueOf(bindNetType)).add("proto_tcp", protocol == 6 ? "1" : "0").add("detailErrCode", String.valueOf(errCode)).add("speed_detail", rewriteIpPort(ipPortGroup, delays)).add("hardware_os", AppInfoUtils.getHardwareOs()).add("bundleid", AppInfoUtils.getPackageName(AppContext.getContext())).add("sha1finger", AppInfoUtils.getSignatureSha1(AppContext.getContext())).add("ostype", "aos").send();
    }

    /**
     * Per-callFrom reporting state: count is cleared by resetCounters, totalCount only grows, and
     * maxCount is the limit reloaded on each lookup.
     */
    private static class ProbeCounter {
        public int count = 0;
        public int totalCount = 0;
        public int maxCount = 0;
    }

    /**
     * Returns the shared counter for callFrom, creating it on first use, and reloads its limit
     * from NetworkNames each time, so a changed config applies to the next report. Mapping: 1
     * delays, 2 secondary delays, 3 TCP, 4 secondary TCP, 5 binding; 0 is pinned to 0.
     */
    private static ProbeCounter getCounter(int callFrom) {
        if (callFrom < 0 || probeCounters.length <= callFrom) {
            return new ProbeCounter();
        }
        if (probeCounters[callFrom] == null) {
            probeCounters[callFrom] = new ProbeCounter();
        }
        ProbeCounter probeCounter = probeCounters[callFrom];
        if (callFrom != 0) {
            if (callFrom != 1) {
                if (callFrom != 2) {
                    if (callFrom != 3) {
                        if (callFrom != 4) {
                            if (callFrom == 5) {
                                probeCounter.maxCount = NetworkNames.getBindingReportLimit();
                            }
                        } else {
                            probeCounter.maxCount = NetworkNames.getSecondaryTcpReportLimit();
                        }
                    } else {
                        probeCounter.maxCount = NetworkNames.getTcpReportLimit();
                    }
                } else {
                    probeCounter.maxCount = NetworkNames.getSecondaryDelaysReportLimit();
                }
            } else {
                probeCounter.maxCount = NetworkNames.getDelaysReportLimit();
            }
        } else {
            probeCounter.maxCount = 0;
        }
        return probeCounter;
    }
}
