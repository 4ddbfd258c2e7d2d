/*
 * Runs rate-limited network diagnostic queries: each accepted query gathers network state, a
 * native delay detail and pings to key hops, then either sends the report or queues it. initLinkIp
 * refreshes the clock offsets that query passes to the native delay call (both 0 until it
 * succeeds) and warms linkIpCache or traceCache. Both caches are keyed by buildCacheKey over the
 * server ip and the network identity. query rejects calls on count, minimum interval and an
 * ongoing drain, and doReport drains queued reports. mergeLinkIpsFrom copies another instance's
 * cache entries without overwriting its own.
 */
package app.diag;

import android.content.Context;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.jni.entity.CloudRet;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.PermissionChecker;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.NicUtils;
import com.melvatia.sdk.base.utils.TelephonyUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import evrovia.NetPinger;
import report.ReporterFactory;
import report.ReportType;

import org.json.JSONObject;

public class PreciseQuery {
    public static int MODE_DEFAULT = 1;
    public static int MODE_DELAY = 2;
    /**
     * Only MODE_SCHEDULED is compared in this class: it skips the interval and reporting checks,
     * uses the scheduled max and sends at once.
     */
    public static int MODE_SCHEDULED = 3;
    /**
     * Maps a buildCacheKey string to a resolved hop ip; entries are never removed here.
     */
    private Map linkIpCache;
    /**
     * NIC snapshot from construction; each query reports its diff against a fresh capture.
     */
    private NicUtils.NicSnapshot cfg;
    private String devId;
    private long devKey;
    private int lastNetType;
    /**
     * -1 means no accepted query yet, which lets the first query pass the interval check.
     */
    private long lastQueryTime;
    private String mnaVer;
    private String gameVer;
    /**
     * Set once, from the first accepted query's diagTime minus pvpDuration, and reported as
     * borntime.
     */
    private String origTime;
    private int queryCount;
    /**
     * True only while doReport drains; volatile makes the flag change visible to other threads.
     */
    private volatile boolean reporting;
    private RouterHelper.RouterInfo routerInfo;
    /**
     * A Vector, locked by doReport while it copies and clears.
     */
    private List pendingReports;
    private int offsetFirst;
    private int offsetSecond;
    /**
     * Raw clock-sync reply; offsetFirst and offsetSecond are parsed from it.
     */
    private String offsetsRaw;
    /**
     * Maps a hop-type-200 cache key to a TraceResult.
     */
    private Map traceCache;

    /**
     * code 0 carries the report params JSON; -1, -2 and -3 mean count limit, minimum interval and
     * ongoing drain.
     */
    public static class QueryResult {
        public int code;
        public String message;

        public QueryResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * E.g. (3, "x") gives {"call_from":3,"errmsg":"x"}; an empty string comes back if building
         * fails.
         */
        public static String buildErrorJson(int callFrom, String errMsg) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("call_from", callFrom);
                jSONObject.put("errmsg", errMsg);
                return jSONObject.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * lastNetType starts as the network type at construction, so the first query reports that as
     * lastNet. routerInfo keeps marker -5 until setRouterInfo replaces it.
     */
    public PreciseQuery(String devId, String mnaVer, String gameVer) {
        this.queryCount = 0;
        this.lastQueryTime = -1;
        this.lastNetType = -1;
        this.devId = "";
        this.devKey = 0;
        this.mnaVer = "";
        this.gameVer = "";
        this.origTime = "";
        this.reporting = false;
        this.offsetFirst = 0;
        this.offsetSecond = 0;
        this.offsetsRaw = "";
        this.devId = devId;
        this.mnaVer = mnaVer;
        this.gameVer = gameVer;
        this.devKey = AppInfoUtils.getDevKey(this.devId);
        this.linkIpCache = new ConcurrentHashMap();
        this.traceCache = new ConcurrentHashMap();
        this.pendingReports = new Vector();
        this.cfg = NicUtils.capture();
        this.reporting = false;
        this.routerInfo = new RouterHelper.RouterInfo();
        this.routerInfo.marker = -5;
        this.offsetFirst = 0;
        this.offsetSecond = 0;
        this.lastNetType = NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext());
    }

    // Average of the non-negative delays; the last negative delay is returned when no valid one exists.
    private static int calcAvgDelay(List list) {
        int invalidDelay = -1;
        // A null or empty list gives -1.
        if (list == null || list.size() == 0) {
            return -1;
        }
        Iterator it = list.iterator();
        int sum = 0;
        int count = 0;
        while (it.hasNext()) {
            int delay = ((Integer) it.next()).intValue();
            if (delay < 0) {
                invalidDelay = delay;
            } else {
                count++;
                sum += delay;
            }
        }
        // Zero delays count as valid, so a list of only zero delays averages to 0. Valid
        // values average by integer division, so 10, 11 and -1 give 21 / 2 = 10.
        if (count <= 0) {
            Logger.d("PreciseKartinQuery:::getTraceInfos countAvgDelay invalidDelay:" + invalidDelay);
            return invalidDelay;
        }
        Logger.d("PreciseKartinQuery:::getTraceInfos countAvgDelay sum:" + sum + ", count:" + count);
        return sum / count;
    }

    /**
     * Cache keys include the current VPN ip, so a server or network change misses the cache. Hop
     * type 1 gives the gateway, 99 the last inner hop, 100 the first outer hop, and any other
     * value the second-to-last outer hop.
     */
    private String getLinkIp(int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, int hopType) {
        String vpnIp = QosState.getVpnIp();
        String cacheKey = buildCacheKey(vpnIp, netType, localIp, gatewayIp, wifiMac, cellInfo, hopType);
        String cachedIp = (String) this.linkIpCache.get(cacheKey);
        if (cachedIp != null) {
            Logger.info("PreciseKartinQuery:::getLinkIp from cache key:[" + cacheKey + "], ip:" + cachedIp);
            return cachedIp;
        }
        String linkIp;
        if (1 == hopType) {
            // The passed gateway is kept only when netType is 4 and it is a valid IPv4 address;
            // otherwise the first inner-lan hop stands in.
            if (netType != 4 || !IpUtils.isValidIpv4(gatewayIp)) {
                gatewayIp = NetPinger.pickInnerLanFirst(QosState.getVpnIp(), NetworkNames.getTraceConfig());
            }
            linkIp = gatewayIp;
        } else if (99 == hopType) {
            linkIp = NetPinger.pickInnerLanLast(QosState.getVpnIp(), NetworkNames.getTraceConfig());
        } else if (100 == hopType) {
            linkIp = NetPinger.pickOuterWlanFirst(QosState.getVpnIp(), NetworkNames.getTraceConfig());
        } else {
            linkIp = NetPinger.pickOuterWlanLast2(QosState.getVpnIp(), NetworkNames.getTraceConfig());
        }
        // Cached for every hop type, so a later call with the same key skips the NetPinger lookup.
        this.linkIpCache.put(cacheKey, linkIp);
        Logger.d("PreciseKartinQuery:::getLinkIp key:[" + cacheKey + "], ip:[" + linkIp + "], traceTarget:" + NetPinger.chooseIp(QosState.getVpnIp(), NetworkNames.getTraceConfig()));
        return linkIp;
    }

    /**
     * JSON sent with the native delay-detail request. A failing put stops further fields but
     * returns what was already added.
     */
    private String buildDiagJson(long pvpTime, long diagTime) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("appid", QosState.lastResult);
            jSONObject.put("mnaver", this.mnaVer);
            jSONObject.put("fileid", QosState.pendingRequest);
            jSONObject.put("pvpid", QosState.cachedServerIp);
            // queryCount has already been incremented by query, so this is the current query's
            // number.
            jSONObject.put("curnum", String.valueOf(this.queryCount));
            jSONObject.put("pvptime", String.valueOf(pvpTime));
            jSONObject.put("diagtime", String.valueOf(diagTime));
            jSONObject.put("bundleid", AppInfoUtils.getPackageName(AppContext.getContext()));
            jSONObject.put("sha1finger", AppInfoUtils.getSignatureSha1(AppContext.getContext()));
            jSONObject.put("ostype", "aos");
        } catch (Exception e) {
        }
        return jSONObject.toString();
    }

    private String buildCacheKey(String serverIp, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, int hopType) {
        return serverIp + ";" + netType + ";" + localIp + ";" + gatewayIp + ";" + wifiMac + ";" + cellInfo + ";" + hopType;
    }

    // Non-scheduled reports wait for doReport unless realtime reporting is switched on.
    private void dispatchReport(int callFrom, ReportBuilder reportBuilder) {
        if (reportBuilder != null) {
            // Queued reports get their base params only when doReport flushes them, so maxnum then
            // holds queryCount at send time.
            if (callFrom == MODE_SCHEDULED || NetworkNames.getRealtimeReportSwitch() != 0) {
                flushReport(reportBuilder);
            } else {
                this.pendingReports.add(reportBuilder);
            }
        }
    }

    private void initLinkIpDispatch(long startTime, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, String outFirstIp) {
        // The same getTracePingCount test picks the fill path in fillLinkIpsDispatch, so warm-up
        // and query use the same cache.
        if (NetworkNames.getTracePingCount() > 0) {
            initLinkIpFromTrace(startTime, netType, localIp, gatewayIp, wifiMac, cellInfo, outFirstIp);
        } else {
            initLinkIpByProbe(startTime, netType, localIp, gatewayIp, wifiMac, cellInfo, outFirstIp);
        }
    }

    private void fillBaseParams(ReportBuilder reportBuilder) {
        if (reportBuilder != null) {
            reportBuilder.add("maxnum", String.valueOf(this.queryCount)).add("pvpid", QosState.cachedServerIp).add("devid", this.devId).add("devkey", String.valueOf(this.devKey)).add("mnaver", this.mnaVer).add("gamever", this.gameVer).add("openid", QosState.pendingRequest).add("origtime", String.valueOf(QosState.cacheTimestamp)).add("borntime", String.valueOf(this.origTime)).add("hardware_os", AppInfoUtils.getHardwareOs());
        }
    }

    private void fillLinkIpsDispatch(ReportBuilder reportBuilder, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, int pingCount) {
        if (NetworkNames.getTracePingCount() > 0) {
            fillLinkIpsFromTrace(reportBuilder, netType, localIp, gatewayIp, wifiMac, cellInfo, pingCount);
        } else {
            fillLinkIpsByProbe(reportBuilder, netType, localIp, gatewayIp, wifiMac, cellInfo, pingCount);
        }
    }

    private boolean isWithinInterval(int callFrom, long curTime) {
        // True means too soon. E.g. a minimum of 30 s, last 1000000 and cur 1020000 differ by
        // 20000 < 30000, so the query is rejected with -2.
        return !(callFrom == MODE_SCHEDULED || this.lastQueryTime == -1 || curTime - this.lastQueryTime >= ((long) (NetworkNames.getMinIntervalSeconds() * 1000)));
    }

    private int getMaxNum(int callFrom) {
        return callFrom == MODE_SCHEDULED ? NetworkNames.getScheduledMaxNum() : NetworkNames.getQueryMaxNum();
    }

    /**
     * Fills linkIpCache for all four hops. A valid outFirstIp from the caller is stored directly
     * under hop type 100 instead of being looked up.
     */
    private void initLinkIpByProbe(long startTime, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, String outFirstIp) {
        String linkIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 1);
        String linkIp2 = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 99);
        if (IpUtils.isValidIp(outFirstIp)) {
            String cacheKey = buildCacheKey(QosState.getVpnIp(), netType, localIp, gatewayIp, wifiMac, cellInfo, 100);
            this.linkIpCache.put(cacheKey, outFirstIp);
        } else {
            outFirstIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 100);
        }
        String outLast2Ip = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 199);
        long elapse = System.currentTimeMillis() - startTime;
        Logger.warn("PreciseKartinQuery:::initLinkIp inIp:" + linkIp + ", inLastIp:" + linkIp2 + ", outFirstIp:" + outFirstIp + ", outLast2Ip:" + outLast2Ip + ", diagnoseSpeed:" + NetworkNames.getDiagnoseSpeedHost() + ":" + NetworkNames.getDiagnoseSpeedPort() + ", offsets:" + this.offsetsRaw + ", elapse:" + elapse);
    }

    private void flushReport(ReportBuilder reportBuilder) {
        // Base params are added just before sending, so they hold the values current at flush
        // time.
        fillBaseParams(reportBuilder);
        reportBuilder.send();
    }

    private void fillLinkIpsByProbe(ReportBuilder reportBuilder, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, int pingCount) {
        // For each of the four hops, the ip comes from getLinkIp, a cache hit if initLinkIp warmed
        // the same key, and is then pinged pingCount times.
        String linkIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 1);
        int pingDelay = NetPinger.pingDelay(linkIp, pingCount);
        reportBuilder.add("in_ip", linkIp);
        reportBuilder.add("in", String.valueOf(pingDelay));
        linkIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 99);
        pingDelay = NetPinger.pingDelay(linkIp, pingCount);
        reportBuilder.add("in_last_ip", linkIp);
        reportBuilder.add("in_last", String.valueOf(pingDelay));
        linkIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 100);
        pingDelay = NetPinger.pingDelay(linkIp, pingCount);
        reportBuilder.add("out_1_ip", linkIp);
        reportBuilder.add("out_1", String.valueOf(pingDelay));
        linkIp = getLinkIp(netType, localIp, gatewayIp, wifiMac, cellInfo, 199);
        pingDelay = NetPinger.pingDelay(linkIp, pingCount);
        reportBuilder.add("out_2_ip", linkIp);
        reportBuilder.add("out_2", String.valueOf(pingDelay));
    }

    private void initLinkIpFromTrace(long startTime, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, String outFirstIp) {
        // With the trace cache on, this traces with a ping count of 0, where the fill path passes
        // getTracePingCount, and stores the result under hop type 200. With the cache off it does
        // nothing.
        if (NetworkNames.getTraceCacheSwitch() != 0) {
            String cacheKey = buildCacheKey(QosState.getVpnIp(), netType, localIp, gatewayIp, wifiMac, cellInfo, 200);
            NetPinger.TraceResult traceResult = NetPinger.traceAndPing(NetPinger.chooseIp(QosState.getVpnIp(), NetworkNames.getTraceConfig()), NetPinger.TargetHopType.OUTER_WLAN_LAST, 0, NetworkNames.getTraceTimeout());
            long elapse = System.currentTimeMillis() - startTime;
            this.traceCache.put(cacheKey, traceResult);
            Logger.warn("PreciseKartinQuery:::initLinkIp from trace, key:" + cacheKey + ", ignoreDelays, trace:" + traceResult.formatHops() + ", elapse:" + elapse);
            return;
        }
        Logger.warn("PreciseKartinQuery:::initLinkIp skip, for trace use cache close");
    }

    private void fillLinkIpsFromTrace(ReportBuilder reportBuilder, int netType, String localIp, String gatewayIp, String wifiMac, String cellInfo, int pingCount) {
        NetPinger.TraceResult traceResult;
        String cacheKey = buildCacheKey(QosState.getVpnIp(), netType, localIp, gatewayIp, wifiMac, cellInfo, 200);
        // The cache is read only when the switch is on; otherwise every query traces afresh.
        if (NetworkNames.getTraceCacheSwitch() != 0) {
            traceResult = (NetPinger.TraceResult) this.traceCache.get(cacheKey);
        } else {
            traceResult = null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long elapse;
        // On a miss the full trace with pings runs and is cached for the next query. On a hit the
        // cached hops are reused and only re-pinged through pingHops.
        if (traceResult == null) {
            traceResult = NetPinger.traceAndPing(NetPinger.chooseIp(QosState.getVpnIp(), NetworkNames.getTraceConfig()), NetPinger.TargetHopType.OUTER_WLAN_LAST, NetworkNames.getTracePingCount(), NetworkNames.getTraceTimeout());
            if (NetworkNames.getTraceCacheSwitch() != 0) {
                this.traceCache.put(cacheKey, traceResult);
            }
            elapse = System.currentTimeMillis() - currentTimeMillis;
            Logger.d("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from trace, key:" + cacheKey + ", trace:" + traceResult.formatHops() + ", elapse:" + elapse);
        } else {
            traceResult = NetPinger.pingHops(traceResult, NetworkNames.getTracePingCount());
            elapse = System.currentTimeMillis() - currentTimeMillis;
            Logger.d("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from cache, key:" + cacheKey + ", trace:" + traceResult.formatHops() + ", elapse:" + elapse);
        }
        // Each hop reports its traced ip and the calcAvgDelay of its delays.
        String hopIp = traceResult.hopInfos.firstInnerHop.traceIp;
        int hopDelay = calcAvgDelay(traceResult.hopInfos.firstInnerHop.delays);
        reportBuilder.add("in_ip", hopIp);
        reportBuilder.add("in", String.valueOf(hopDelay));
        hopIp = traceResult.hopInfos.lastInnerHop.traceIp;
        hopDelay = calcAvgDelay(traceResult.hopInfos.lastInnerHop.delays);
        reportBuilder.add("in_last_ip", hopIp);
        reportBuilder.add("in_last", String.valueOf(hopDelay));
        hopIp = traceResult.hopInfos.firstOuterHop.traceIp;
        hopDelay = calcAvgDelay(traceResult.hopInfos.firstOuterHop.delays);
        reportBuilder.add("out_1_ip", hopIp);
        reportBuilder.add("out_1", String.valueOf(hopDelay));
        hopIp = traceResult.hopInfos.secondLastOuterHop.traceIp;
        hopDelay = calcAvgDelay(traceResult.hopInfos.secondLastOuterHop.delays);
        reportBuilder.add("out_2_ip", hopIp);
        reportBuilder.add("out_2", String.valueOf(hopDelay));
        hopIp = traceResult.hopInfos.lastOuterHop.traceIp;
        reportBuilder.add("server_ip", QosState.getVpnIp() + ":" + QosState.getVpnPort());
        // The trace's last hop counts as the server only when it reached the server ip.
        if (hopIp.isEmpty() || !hopIp.equals(QosState.getVpnIp())) {
            // The server is then pinged directly with the trace ping count.
            hopDelay = NetPinger.pingDelay(QosState.getVpnIp(), NetworkNames.getTracePingCount());
            reportBuilder.add("server", String.valueOf(hopDelay));
        } else {
            hopDelay = calcAvgDelay(traceResult.hopInfos.lastOuterHop.delays);
            reportBuilder.add("server", String.valueOf(hopDelay));
        }
        reportBuilder.add("trace", String.valueOf(traceResult.formatHops()));
    }

    private boolean isQueryFull(int callFrom) {
        return this.queryCount >= getMaxNum(callFrom);
    }

    private boolean isReporting(int callFrom) {
        // A scheduled call ignores the flag, so it can run during a drain.
        return callFrom == MODE_SCHEDULED ? false : this.reporting;
    }

    private void updateOffsets(int callFrom) {
        try {
            if (getMaxNum(callFrom) <= 0) {
                Logger.warn("PreciseKartinQuery:::update offsets failed for kartin max num switch close");
                return;
            }
            // devKey is cast to int for the native call.
            this.offsetsRaw = MnaJniWrapper.getClockSyncOffset(IpUtils.resolveHost(NetworkNames.getDiagnoseSpeedHost()), NetworkNames.getDiagnoseSpeedPort(), (int) this.devKey, NetworkNames.getClockSyncTimeout(), "");
            // Format: "<errno>_<first offset>_<second offset>"
            String[] split = this.offsetsRaw.split("_");
            // E.g. "0_12_-5" sets offsets 12 and -5. A non-zero errno or fewer than three parts
            // keeps the previous offsets, and a parse failure is swallowed while offsetsRaw keeps
            // the raw reply.
            if (Integer.parseInt(split[0]) == 0 && split.length > 2) {
                this.offsetFirst = Integer.parseInt(split[1]);
                this.offsetSecond = Integer.parseInt(split[2]);
            }
        } catch (Exception e) {
        }
    }

    public QueryResult query(int callFrom, long curServTime, long pvpDuration, String triggerDelay, long diagTime) {
        int pingNum;
        // The gates run in this order, and a rejected call changes neither lastQueryTime nor
        // queryCount.
        if (isQueryFull(callFrom)) {
            Logger.warn("PreciseKartinQuery:::[" + this.queryCount + "] query failed, exceed max num:" + getMaxNum(callFrom) + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-1, QueryResult.buildErrorJson(callFrom, "query num " + this.queryCount + " greater than " + getMaxNum(callFrom)));
        } else if (isWithinInterval(callFrom, diagTime)) {
            Logger.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", lastDiagTime:" + this.lastQueryTime + ", within min seconds:" + NetworkNames.getMinIntervalSeconds() + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-2, QueryResult.buildErrorJson(callFrom, "query interval less than " + NetworkNames.getMinIntervalSeconds() + " second"));
        } else if (isReporting(callFrom)) {
            Logger.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", for isReporting, callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            return new QueryResult(-3, QueryResult.buildErrorJson(callFrom, "query executing, then return"));
        } else {
            // Stays at this initial value when log gathering is off.
            int hwrLogs = -777001;
            if (NetworkNames.getGatherLogsSwitch() != 0) {
                hwrLogs = RouterHelper.reportRouterLogs(AppContext.getContext(), this.routerInfo.marker, "gather_logs");
            }
            if (NetworkNames.isTriggerLogEnabled()) {
                DebugLog.record(String.valueOf(triggerDelay));
            }
            // E.g. diagTime 100000 and pvpDuration 40000 give 60000.
            long bornTime = diagTime - pvpDuration;
            this.lastQueryTime = diagTime;
            this.queryCount++;
            Logger.info("PreciseKartinQuery:::[" + this.queryCount + "] query call, curTime:" + diagTime + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
            ReportBuilder report = ReporterFactory.create(ReportType.PRECISE_KARTIN);
            report.setKeepParams(true);
            if (TextUtils.isEmpty(this.origTime)) {
                this.origTime = String.valueOf(bornTime);
            }
            long currentTimeMillis = System.currentTimeMillis();
            Context context = AppContext.getContext();
            NetworkInfoUtils.DtTypeInfo dtTypeInfo = NetworkInfoUtils.getDtTypeInfo(context);
            NetworkInfoUtils.NetStateInfo dtInfo = NetworkInfoUtils.getDtInfo(context);
            report.add("ctl_errorno", String.valueOf(NetworkNames.ctlErrorNo));
            report.add("net", String.valueOf(dtInfo.dtType));
            // Reports the type seen at the previous query, or at construction, and then records
            // the current one.
            report.add("lastNet", String.valueOf(this.lastNetType));
            this.lastNetType = dtInfo.dtType;
            // Wifi reports the iface fields; any other network reports the aux fields.
            if (dtInfo.isWifi()) {
                report.add("signal", String.valueOf(dtInfo.ifaceFlags));
                report.add("signalValue", String.valueOf(dtInfo.ifaceSpeed));
            } else {
                report.add("signal", String.valueOf(dtInfo.ifaceAuxFlags));
                report.add("signalValue", String.valueOf(dtInfo.ifaceAuxSpeed));
            }
            report.add("ctlWifiInfo", String.valueOf(NetworkNames.getCtlWifiInfo()));
            int netType = dtInfo.dtType;
            String localIp = dtTypeInfo.getIpByType(netType);
            String wifiMac = dtInfo.ifaceName;
            String cellInfo = dtInfo.ifaceAuxName;
            report.add("mainLocalIp", localIp);
            report.add("wmac", dtInfo.ifaceName);
            report.add("pcell", dtInfo.ifaceAuxName);
            report.add("connInfo", dtInfo.toString());
            report.add("wifiScanSignal", WifiUtil.getScanSignal(context));
            report.add("nic", NicUtils.describe(NicUtils.diff(this.cfg, NicUtils.capture())));
            report.add("lbs", PermissionChecker.checkFineLocationPermission(context) ? "1" : "0");
            report.add("hwr_logs", String.valueOf(hwrLogs));
            report.add("first_hwr_marker", String.valueOf(this.routerInfo.marker));
            report.add("first_hwr_info", String.valueOf(this.routerInfo.toKey()));
            pingNum = NetworkNames.getPingCount();
            // Without trace the server is pinged here; the trace path adds the server field in
            // fillLinkIpsFromTrace.
            if (NetworkNames.getTracePingCount() <= 0) {
                int serverDelay = NetPinger.pingDelay(QosState.getVpnIp(), pingNum);
                report.add("server_ip", QosState.getVpnIp() + ":" + QosState.getVpnPort());
                report.add("server", String.valueOf(serverDelay));
            }
            NetworkNames.setLinkKey(buildCacheKey("", netType, localIp, "", wifiMac, cellInfo, 201));
            CloudRet delayDetail = MnaJniWrapper.getDelayDetail(IpUtils.resolveHost(NetworkNames.getDiagnoseSpeedHost()), NetworkNames.getDiagnoseSpeedPort(), (int) this.devKey, NetworkNames.getDelayDetailTimeout(), NetworkNames.getDelayDetailCount(), this.offsetFirst, this.offsetSecond, buildDiagJson(pvpDuration, diagTime));
            // A null reply is reported as errno 0 with empty detail.
            int errno = delayDetail != null ? delayDetail.errno : 0;
            String json = delayDetail != null ? delayDetail.json : "";
            report.add("detailErrCode", String.valueOf(errno));
            report.add("detail", json);
            report.add("offset", this.offsetsRaw);
            // Measured from diagTime, so it and pingElapse are meaningful only when diagTime comes
            // from System.currentTimeMillis.
            long detailElapse = System.currentTimeMillis() - diagTime;
            Logger.info("PreciseKartinQuery:::[" + this.queryCount + "], callFrom:" + callFrom + ", getDelayDetail elapse:" + detailElapse);
            report.add("curnum", String.valueOf(this.queryCount));
            report.add("diagtime", String.valueOf(diagTime));
            report.add("curServTime", String.valueOf(curServTime));
            report.add("pvpDurationTime", String.valueOf(pvpDuration));
            report.add("triggerDelay", String.valueOf(triggerDelay));
            report.add("diagnoseSpeedDomain", NetworkNames.getDiagnoseSpeedDomain() + ":" + NetworkNames.getDiagnoseSpeedPort());
            report.add("diagnoseSpeed", NetworkNames.getDiagnoseSpeedHost() + ":" + NetworkNames.getDiagnoseSpeedPort());
            report.add("ex_client_ip", NetworkNames.getExClientIp());
            String routerIp = NetworkInfoUtils.getGatewayAddress(context, netType);
            report.add("router_ip", routerIp);
            // The MAC and cell values here come from dtInfo, while initLinkIp reads them from
            // WifiUtil and TelephonyUtils; warmed cache entries are hit only when both sources
            // agree.
            fillLinkIpsDispatch(report, netType, localIp, routerIp, wifiMac, cellInfo, pingNum);
            String dnsServerIp = NetworkInfoUtils.getDnsServerIp(context);
            int dnsDelay = NetPinger.pingDelay(dnsServerIp, pingNum);
            report.add("dns_server_ip", dnsServerIp);
            report.add("dns_server_delay", String.valueOf(dnsDelay));
            report.add("vpn_ip", String.valueOf(dtTypeInfo.vpnInfo.ip));
            long pingElapse = (System.currentTimeMillis() - diagTime) - detailElapse;
            Logger.info("PreciseKartinQuery:::[" + this.queryCount + "], pcell:" + cellInfo + ", callFrom:" + callFrom + ", ping elapse:" + pingElapse);
            report.add("end_net", String.valueOf(NetworkInfoUtils.getCurrentNetworkType(context)));
            report.add("call_from", String.valueOf(callFrom));
            // Measured from the timestamp taken after the gates passed.
            report.add("elapse", String.valueOf(System.currentTimeMillis() - currentTimeMillis));
            // Dispatch happens before the errno check, so the report goes out or is queued either
            // way.
            dispatchReport(callFrom, report);
            if (errno != 0) {
                ResUpdater.sendResBase64(114, json);
            }
            // Returns the params JSON even when the report is only queued.
            return new QueryResult(0, report.getParamsJson());
        }
    }

    public void doReport(int callFrom) {
        if (getMaxNum(callFrom) <= 0) {
            Logger.warn("PreciseKartinQuery:::[" + this.queryCount + "] doReport failed, for switch close:" + getMaxNum(callFrom));
            return;
        }
        // While true, non-scheduled queries are rejected with -3.
        this.reporting = true;
        Logger.warn("PreciseKartinQuery:::doReport num:" + this.pendingReports.size());
        List<ReportBuilder> toSend;
        // Copy-and-clear under the Vector's lock means reports added meanwhile wait for the next
        // drain; sending happens outside the lock.
        synchronized (this.pendingReports) {
            toSend = new ArrayList<ReportBuilder>((List<ReportBuilder>) this.pendingReports);
            this.pendingReports.clear();
        }
        for (ReportBuilder flushReport : toSend) {
            flushReport(flushReport);
        }
        this.reporting = false;
    }

    public void initLinkIp(String outFirstIp, int callFrom) {
        if (getMaxNum(callFrom) <= 0) {
            Logger.warn("PreciseKartinQuery:::[" + this.queryCount + "] initLinkIp failed, callFrom:" + callFrom + " for switch close:" + getMaxNum(callFrom));
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Refreshes the offsets that later queries pass to getDelayDetail.
        updateOffsets(callFrom);
        Context context = AppContext.getContext();
        int currentNetworkType = NetworkInfoUtils.getCurrentNetworkType(context);
        String localIp = NetworkInfoUtils.getDtTypeInfo(context).getIpByType(currentNetworkType);
        String wifiMac = WifiUtil.getWifiMac(context);
        // outFirstIp is an optional hint used only by the probe path.
        initLinkIpDispatch(currentTimeMillis, currentNetworkType, localIp, NetworkInfoUtils.getGatewayAddress(context, currentNetworkType), wifiMac, TelephonyUtils.getPhoneCellInfoAlways(context), outFirstIp);
    }

    public void setRouterInfo(RouterHelper.RouterInfo routerInfo) {
        Logger.d("PreciseKartinQuery:::setHuaweiRouterInfo:" + routerInfo);
        // A null argument keeps the current router info.
        if (routerInfo != null) {
            this.routerInfo = routerInfo;
        }
    }

    public void mergeLinkIpsFrom(PreciseQuery preciseQuery, int callFrom) {
        if (getMaxNum(callFrom) <= 0) {
            Logger.warn("PreciseKartinQuery:::[" + this.queryCount + "] initLinkIpByOther failed, callFrom:" + callFrom + " for switch close:" + getMaxNum(callFrom));
            return;
        }
        // Only keys missing here are copied, so this instance's own entries always win.
        for (Map.Entry entry : (Set<Map.Entry>) preciseQuery.linkIpCache.entrySet()) {
            if (!this.linkIpCache.containsKey(entry.getKey())) {
                this.linkIpCache.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) preciseQuery.traceCache.entrySet()) {
            if (!this.traceCache.containsKey(entry2.getKey())) {
                this.traceCache.put(entry2.getKey(), entry2.getValue());
            }
        }
    }
}
