/*
 * Runs on-demand lag diagnostics for a match and turns each one into a report. query first checks
 * per-source limits (count, minimum interval, an in-progress flush), then gathers radio and
 * interface state, calls the native getDelayDetail with stored clock offsets, probes delays to the
 * server, the DNS server and hops along the route, and queues or sends the result. initLinkIp is
 * meant to run earlier: it refreshes those clock offsets and warms ipCache or traceCache, whose
 * keys come from buildCacheKey, so later queries on the same network reuse resolved hops. Queued
 * reports go out through doReport, which stamps session-wide fields on each one at send time.
 */
package app.precise;

import android.content.Context;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.jni.entity.CloudRet;
import com.melvatia.sdk.base.utils.ConnUtil;
import com.melvatia.sdk.base.utils.DeviceUtil;
import com.melvatia.sdk.base.utils.LbsUtil;
import com.melvatia.sdk.base.utils.NetworkUtil;
import com.melvatia.sdk.base.utils.NicUtil;
import com.melvatia.sdk.base.utils.WifiUtil;
import app.probe.DelayProbe;
import app.report.ReportFactory;
import app.report.ReportType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PreciseKartinQuery {
  /**
   * Values for callFrom. Only SOURCE_OTHER is ever tested here: it selects the trace limit, skips
   * the interval and reporting checks, and is sent at once instead of queued. Every other value
   * takes the normal path.
   */
  public static int SOURCE_NORMAL = 1;
  public static int SOURCE_SECOND = 2;
  public static int SOURCE_OTHER = 3;
  /**
   * Count of accepted queries on this instance. Nothing here resets it, so once it reaches
   * maxNum(callFrom), every later query checked against that limit returns -1.
   */
  private int curNum = 0;
  /**
   * -1 means no query has been accepted yet, which turns off the interval check for the first
   * call.
   */
  private long lastDiagTime = -1L;

  /**
   * Volatile so query threads see the flag doReport sets. While it is true, queries that are not
   * SOURCE_OTHER return -3.
   */
  private volatile boolean reporting = false;
  private RouterHelper.RouterInfo routerInfo = null;
  /**
   * Filled by updateClockOffsets and passed to getDelayDetail. They stay 0 until a reply parses
   * with errno 0.
   */
  private int clockOffsetFirst = 0;
  private int clockOffsetSecond = 0;
  /**
   * Raw reply from the last clock-sync call, reported unparsed as "offset".
   */
  private String offsets = "";

  /**
   * Network type from the previous query, or from construction. It is reported as "lastNet" and
   * then overwritten.
   */
  private int lastNet = -1;
  private String devId;
  private long devKey = 0L;
  private String mnaVer = "";
  private String gameVer = "";
  /**
   * Set once by the first accepted query and reported as "borntime".
   */
  private String startTime;
  /**
   * Queue of built reports waiting for doReport. It is a Vector, so adds are synchronized on the
   * list, and doReport locks the same monitor to copy and clear it.
   */
  private List pendingReports;
  /**
   * Both maps are keyed by buildCacheKey strings: ipCache maps each key to a resolved hop IP,
   * traceCache to a ProbeTrace.
   */
  private Map ipCache;
  private Map traceCache;
  /**
   * Taken at construction; each query passes it to selectNic together with a fresh snapshot.
   */
  private NicUtil.NicSnapshot nicInfo;

  public PreciseKartinQuery(String devId, String mnaVer, String gameVer) {
    this.startTime = "";
    this.devId = devId;
    this.mnaVer = mnaVer;
    this.gameVer = gameVer;
    this.devKey = DeviceUtil.devKeyOf(devId);
    this.ipCache = new ConcurrentHashMap();
    this.traceCache = new ConcurrentHashMap();
    this.pendingReports = new Vector();
    this.nicInfo = NicUtil.getNicSnapshot();
    this.reporting = false;
    this.routerInfo = new RouterHelper.RouterInfo();
    // Placeholder state until setRouterInfo supplies real info. The state is reported as
    // first_hwr_marker and passed to collectHwrLogs.
    this.routerInfo.state = -5;
    this.clockOffsetFirst = 0;
    this.clockOffsetSecond = 0;
    this.lastNet = NetworkUtil.getNetType(AppContext.getContext());
  }

  /**
   * Returns -1 when over the limit, -2 when called too soon, -3 during a flush, otherwise 0 with
   * report.build() as the message. The checks run in that order, so only the first failure is
   * reported. diagTime serves as "now" for the interval check and for startTime.
   */
  public QueryResult query(int callFrom, long curServTime, long pvpDuration, String triggerDelay, long diagTime) {
    if (this.isOverMaxNum(callFrom)) {
      TouchLog.warn("PreciseKartinQuery:::[" + this.curNum + "] query failed, exceed max num:" + this.maxNum(callFrom) + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
      return new QueryResult(-1, QueryResult.buildErrorJson(callFrom, "query num " + this.curNum + " greater than " + this.maxNum(callFrom)));
    } else if (this.isQueryTooFrequent(callFrom, diagTime)) {
      TouchLog.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", lastDiagTime:" + this.lastDiagTime + ", within min seconds:" + UploadConfig.getMinIntervalSec() + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
      return new QueryResult(-2, QueryResult.buildErrorJson(callFrom, "query interval less than " + UploadConfig.getMinIntervalSec() + " second"));
    } else if (this.isReporting(callFrom)) {
      TouchLog.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", for isReporting, callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
      return new QueryResult(-3, QueryResult.buildErrorJson(callFrom, "query executing, then return"));
    } else {
      // -777001 is reported when router log gathering is switched off
      int hwrLogs = -777001;
      // Router logs are gathered only when hwr mode is non-zero; otherwise the sentinel above is
      // reported.
      if (UploadConfig.getHwrMode() != 0) {
        hwrLogs = RouterHelper.collectHwrLogs(AppContext.getContext(), this.routerInfo.state, "gather_logs");
      }

      if (UploadConfig.isDebugLog()) {
        FileLog.write(String.valueOf(triggerDelay));
      }

      // State changes only after every check passes, so a rejected call neither counts toward the
      // limit nor moves the interval window.
      this.lastDiagTime = diagTime;
      int curNum = this.curNum + 1;
      this.curNum = curNum;
      TouchLog.info("PreciseKartinQuery:::[" + curNum + "] query call, curTime:" + diagTime + ", callFrom:" + callFrom + ", input:" + curServTime + "_" + pvpDuration + "_" + triggerDelay);
      ReportBuilder report = ReportFactory.create(ReportType.PRECISE_KARTIN);
      report.setFlag(true);
      // Only the first accepted query sets this: diagTime 600000 with pvpDuration 120000 gives
      // "480000". Later queries leave it unchanged.
      if (TextUtils.isEmpty(this.startTime)) {
        this.startTime = String.valueOf(diagTime - pvpDuration);
      }

      long queryStart = System.currentTimeMillis();
      Context context = AppContext.getContext();
      NetworkUtil.NetIfaces netIfaces = NetworkUtil.getNetIfaces(context);
      NetworkUtil.SignalInfo signalInfo = NetworkUtil.getSignalInfo(context);
      report.put("ctl_errorno", String.valueOf(UploadConfig.errorNo));
      report.put("net", String.valueOf(signalInfo.netType));
      report.put("lastNet", String.valueOf(this.lastNet));
      // Overwritten after the old value is written, so the next query reports this query's network
      // as lastNet.
      this.lastNet = signalInfo.netType;
      // On Wi-Fi the primary signal fields are reported; on other networks the alternate pair
      // fills the same keys.
      if (signalInfo.isWifi()) {
        report.put("signal", String.valueOf(signalInfo.signal));
        report.put("signalValue", String.valueOf(signalInfo.signalValue));
      } else {
        report.put("signal", String.valueOf(signalInfo.signalAlt));
        report.put("signalValue", String.valueOf(signalInfo.signalValueAlt));
      }

      report.put("ctlWifiInfo", String.valueOf(UploadConfig.getCtlWifiInfo()));
      String mainLocalIp = netIfaces.getLocalIp(signalInfo.netType);
      String wmac = signalInfo.wmac;
      String pcell = signalInfo.pcell;
      report.put("mainLocalIp", mainLocalIp);
      report.put("wmac", signalInfo.wmac);
      report.put("pcell", signalInfo.pcell);
      report.put("connInfo", signalInfo.toString());
      report.put("wifiScanSignal", WifiUtil.getScanSignal(context));
      report.put("nic", NicUtil.formatNic(NicUtil.selectNic(this.nicInfo, NicUtil.getNicSnapshot())));
      report.put("lbs", LbsUtil.isLbsEnabled(context) ? "1" : "0");
      report.put("hwr_logs", String.valueOf(hwrLogs));
      report.put("first_hwr_marker", String.valueOf(this.routerInfo.state));
      report.put("first_hwr_info", String.valueOf(this.routerInfo.getInfo()));
      int probeTimeoutSec = UploadConfig.getProbeTimeout();
      // With trace mode above 0, server_ip and server are written later by fillLinkDelaysByTrace
      // from the trace, so they are skipped here.
      if (UploadConfig.getTraceMode() <= 0) {
        int serverDelay = DelayProbe.probeDelay(SessionConfig.getServerIp(), probeTimeoutSec);
        report.put("server_ip", SessionConfig.getServerIp() + ":" + SessionConfig.getServerPort());
        report.put("server", String.valueOf(serverDelay));
      }

      // This key uses empty server and router fields and type 201, unlike the hop keys, and is
      // handed to UploadConfig rather than to either cache.
      UploadConfig.saveReportKey(this.buildCacheKey("", signalInfo.netType, mainLocalIp, "", wmac, pcell, 201));
      // Blocking native call using the offsets from the last updateClockOffsets and the params
      // JSON. A null reply is reported as errno 0 with empty detail.
      CloudRet cloudRet = MnaJniWrapper.getDelayDetail(NetUtils.normalize(UploadConfig.getDiagnoseSpeed()), UploadConfig.getDiagnoseSpeedId(), (int) this.devKey, UploadConfig.getDelayMode(), UploadConfig.getDelayLevel(), this.clockOffsetFirst, this.clockOffsetSecond, this.buildDelayParams(pvpDuration, diagTime));
      int detailErrCode = cloudRet != null ? cloudRet.errno : 0;
      String detailData = cloudRet != null ? cloudRet.json : "";
      report.put("detailErrCode", String.valueOf(detailErrCode));
      report.put("detail", detailData);
      report.put("offset", this.offsets);
      // Measured from diagTime rather than queryStart. pingElapse below subtracts it, leaving the
      // time spent on the probes in between.
      long detailElapse = System.currentTimeMillis() - diagTime;
      TouchLog.info("PreciseKartinQuery:::[" + curNum + "], callFrom:" + callFrom + ", getDelayDetail elapse:" + detailElapse);
      report.put("curnum", String.valueOf(curNum));
      report.put("diagtime", String.valueOf(diagTime));
      report.put("curServTime", String.valueOf(curServTime));
      report.put("pvpDurationTime", String.valueOf(pvpDuration));
      report.put("triggerDelay", String.valueOf(triggerDelay));
      report.put("diagnoseSpeedDomain", UploadConfig.getDiagnoseSpeedDomain() + ":" + UploadConfig.getDiagnoseSpeedId());
      report.put("diagnoseSpeed", UploadConfig.getDiagnoseSpeed() + ":" + UploadConfig.getDiagnoseSpeedId());
      report.put("ex_client_ip", UploadConfig.getExClientIp());
      String router_ip = NetworkUtil.getRouterIp(context, signalInfo.netType);
      report.put("router_ip", router_ip);
      // Writes in, in_last, out_1 and out_2 with their IPs, and under trace mode also server_ip
      // and server.
      this.fillLinkDelays(report, signalInfo.netType, mainLocalIp, router_ip, wmac, pcell, probeTimeoutSec);
      String dns_server_ip = NetworkUtil.getDnsServer(context);
      int dns_server_delay = DelayProbe.probeDelay(dns_server_ip, probeTimeoutSec);
      report.put("dns_server_ip", dns_server_ip);
      report.put("dns_server_delay", String.valueOf(dns_server_delay));
      report.put("vpn_ip", String.valueOf(netIfaces.vpnInfo.ip));
      long pingElapse = System.currentTimeMillis() - diagTime - detailElapse;
      TouchLog.info("PreciseKartinQuery:::[" + curNum + "], pcell:" + pcell + ", callFrom:" + callFrom + ", ping elapse:" + pingElapse);
      // Read after all probes, so comparing it with "net" shows whether the network changed during
      // the query.
      report.put("end_net", String.valueOf(NetworkUtil.getNetType(context)));
      report.put("call_from", String.valueOf(callFrom));
      report.put("elapse", String.valueOf(System.currentTimeMillis() - queryStart));
      // The report is queued or sent whatever the native errno was, and the result code stays 0
      // even when detailErrCode is non-zero.
      this.enqueueReport(callFrom, report);
      if (detailErrCode != 0) {
        // A non-zero native errno is also passed to ErrorReporter as code 114 with the detail
        // JSON.
        ErrorReporter.report(114, detailData);
      }

      return new QueryResult(0, report.build());
    }
  }

  /**
   * A null report is dropped. Non-OTHER reports are queued for doReport when report mode is 0;
   * every other case is sent at once.
   */
  private void enqueueReport(int callFrom, ReportBuilder report) {
    if (report != null) {
      if (callFrom != SOURCE_OTHER && UploadConfig.getReportMode() == 0) {
        this.pendingReports.add(report);
      } else {
        this.sendReport(report);
      }
    }

  }

  /**
   * When this source's limit is 0 or below, nothing is sent and the queue is left intact. The
   * copy-and-clear runs under the list's lock, so a concurrent add lands in either this batch or
   * the next. The sends run outside that lock while the reporting flag holds off non-OTHER
   * queries.
   */
  public void doReport(int callFrom) {
    if (this.maxNum(callFrom) <= 0) {
      TouchLog.warn("PreciseKartinQuery:::[" + this.curNum + "] doReport failed, for switch close:" + this.maxNum(callFrom));
    } else {
      this.reporting = true;
      TouchLog.warn("PreciseKartinQuery:::doReport num:" + this.pendingReports.size());
      List toSend;
      synchronized (this.pendingReports) {
        toSend = new ArrayList(this.pendingReports);
        this.pendingReports.clear();
      }
      Iterator iterator = toSend.iterator();

      while (iterator.hasNext()) {
        ReportBuilder report = (ReportBuilder) iterator.next();
        this.sendReport(report);
      }

      this.reporting = false;
    }
  }

  /**
   * Common fields are added at send time, so "maxnum" carries curNum as it stands when a queued
   * report leaves, not when it was built.
   */
  private void sendReport(ReportBuilder report) {
    this.fillCommonParams(report);
    report.send();
  }

  private void fillCommonParams(ReportBuilder report) {
    if (report != null) {
      report.put("maxnum", String.valueOf(this.curNum)).put("pvpid", SessionConfig.pvpId).put("devid", this.devId).put("devkey", String.valueOf(this.devKey)).put("mnaver", this.mnaVer).put("gamever", this.gameVer).put("openid", SessionConfig.openId).put("origtime", String.valueOf(SessionConfig.origTime)).put("borntime", String.valueOf(this.startTime)).put("hardware_os", DeviceUtil.hardwareOs());
    }
  }

  /**
   * Does nothing when the limit is 0 or below. Otherwise it refreshes clock offsets, then resolves
   * hops under keys built from this network identity. wmac and pcell come from WifiUtil and
   * ConnUtil here but from signalInfo in query, so later lookups only hit the cache when these
   * values match.
   */
  public void initLinkIp(String serverId, int callFrom) {
    if (this.maxNum(callFrom) <= 0) {
      TouchLog.warn("PreciseKartinQuery:::[" + this.curNum + "] initLinkIp failed, callFrom:" + callFrom + " for switch close:" + this.maxNum(callFrom));
    } else {
      long startMillis = System.currentTimeMillis();
      this.updateClockOffsets(callFrom);
      Context context = AppContext.getContext();
      int netType = NetworkUtil.getNetType(context);
      NetworkUtil.NetIfaces netIfaces = NetworkUtil.getNetIfaces(context);
      String mainLocalIp = netIfaces.getLocalIp(netType);
      String wmac = WifiUtil.getWmac(context);
      String router_ip = NetworkUtil.getRouterIp(context, netType);
      String pcell = ConnUtil.getMainIp(context);
      if (UploadConfig.getTraceMode() > 0) {
        this.initLinkIpFromTrace(startMillis, netType, mainLocalIp, router_ip, wmac, pcell, serverId);
      } else {
        this.logInitLinkIp(startMillis, netType, mainLocalIp, router_ip, wmac, pcell, serverId);
      }

    }
  }

  /**
   * Any exception, such as a non-numeric errno field, is swallowed. offsets is already replaced by
   * then, while the two ints keep their old values. Example: "0_12_-3" sets 12 and -3; "5_1_2" and
   * "0_7" leave both unchanged.
   */
  private void updateClockOffsets(int callFrom) {
    try {
      if (this.maxNum(callFrom) <= 0) {
        TouchLog.warn("PreciseKartinQuery:::update offsets failed for kartin max num switch close");
        return;
      }

      this.offsets = MnaJniWrapper.getClockSyncOffset(NetUtils.normalize(UploadConfig.getDiagnoseSpeed()), UploadConfig.getDiagnoseSpeedId(), (int) this.devKey, UploadConfig.getClockSyncFlag(), "");
      // format: "<errno>_<first offset>_<second offset>"
      String[] parts = this.offsets.split("_");
      if (Integer.parseInt(parts[0]) == 0 && parts.length > 2) {
        this.clockOffsetFirst = Integer.parseInt(parts[1]);
        this.clockOffsetSecond = Integer.parseInt(parts[2]);
      }
    } catch (Exception ignored) {
    }

  }

  /**
   * Resolves all four hop types only to fill ipCache; the IPs are just logged. A valid serverId
   * becomes the type-100 entry directly, so a later out_1 lookup returns it without probing.
   */
  private void logInitLinkIp(long startMillis, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, String serverId) {
    String inIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 1);
    String inLastIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 99);
    String outFirstIp;
    if (NetUtils.isValidIp(serverId)) {
      // Holds the cache key first, then is reassigned to serverId for logging.
      outFirstIp = this.buildCacheKey(SessionConfig.getServerIp(), netType, mainLocalIp, router_ip, wmac, pcell, 100);
      this.ipCache.put(outFirstIp, serverId);
      outFirstIp = serverId;
    } else {
      outFirstIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 100);
    }

    String outLastIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 199);
    long elapse = System.currentTimeMillis() - startMillis;
    TouchLog.warn("PreciseKartinQuery:::initLinkIp inIp:" + inIp + ", inLastIp:" + inLastIp + ", outFirstIp:" + outFirstIp + ", outLast2Ip:" + outLastIp + ", diagnoseSpeed:" + UploadConfig.getDiagnoseSpeed() + ":" + UploadConfig.getDiagnoseSpeedId() + ", offsets:" + this.offsets + ", elapse:" + elapse);
  }

  /**
   * Runs only when the trace cache is on. It builds the trace with mode 0, not getTraceMode(), and
   * stores it under the same type-200 key that fillLinkDelaysByTrace reads, so the first query
   * refreshes it rather than building a new one.
   */
  private void initLinkIpFromTrace(long startMillis, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, String serverId) {
    if (UploadConfig.isTraceCacheOn() == 0) {
      TouchLog.warn("PreciseKartinQuery:::initLinkIp skip, for trace use cache close");
    } else {
      String key = this.buildCacheKey(SessionConfig.getServerIp(), netType, mainLocalIp, router_ip, wmac, pcell, 200);
      DelayProbe.ProbeTrace trace = DelayProbe.buildTrace(DelayProbe.probeTarget(SessionConfig.getServerIp(), UploadConfig.getTraceTarget()), DelayProbe.ProbeSource.OUTER_WLAN_LAST, 0, UploadConfig.getTraceMaxHops());
      long elapse = System.currentTimeMillis() - startMillis;
      this.traceCache.put(key, trace);
      TouchLog.warn("PreciseKartinQuery:::initLinkIp from trace, key:" + key + ", ignoreDelays, trace:" + trace.describe() + ", elapse:" + elapse);
    }
  }

  private void fillLinkDelays(ReportBuilder report, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, int probeTimeoutSec) {
    if (UploadConfig.getTraceMode() > 0) {
      this.fillLinkDelaysByTrace(report, netType, mainLocalIp, router_ip, wmac, pcell, probeTimeoutSec);
    } else {
      this.fillLinkDelaysByPing(report, netType, mainLocalIp, router_ip, wmac, pcell, probeTimeoutSec);
    }

  }

  /**
   * Each hop IP comes from resolveLinkIp, cached or probed, and is then probed for delay with the
   * configured timeout.
   */
  private void fillLinkDelaysByPing(ReportBuilder report, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, int probeTimeoutSec) {
    String inIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 1);
    int inDelay = DelayProbe.probeDelay(inIp, probeTimeoutSec);
    report.put("in_ip", inIp);
    report.put("in", String.valueOf(inDelay));
    String inLastIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 99);
    int inLastDelay = DelayProbe.probeDelay(inLastIp, probeTimeoutSec);
    report.put("in_last_ip", inLastIp);
    report.put("in_last", String.valueOf(inLastDelay));
    String outFirstIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 100);
    int outFirstDelay = DelayProbe.probeDelay(outFirstIp, probeTimeoutSec);
    report.put("out_1_ip", outFirstIp);
    report.put("out_1", String.valueOf(outFirstDelay));
    String outLastIp = this.resolveLinkIp(netType, mainLocalIp, router_ip, wmac, pcell, 199);
    int outLastDelay = DelayProbe.probeDelay(outLastIp, probeTimeoutSec);
    report.put("out_2_ip", outLastIp);
    report.put("out_2", String.valueOf(outLastDelay));
  }

  /**
   * A cached trace is refreshed with the current trace mode instead of rebuilt. A fresh trace is
   * stored only while the cache is on, so with the cache off every query builds a new trace.
   */
  private void fillLinkDelaysByTrace(ReportBuilder report, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, int probeTimeoutSec) {
    String key = this.buildCacheKey(SessionConfig.getServerIp(), netType, mainLocalIp, router_ip, wmac, pcell, 200);
    DelayProbe.ProbeTrace trace = null;
    if (UploadConfig.isTraceCacheOn() != 0) {
      trace = (DelayProbe.ProbeTrace) this.traceCache.get(key);
    }

    long startMillis = System.currentTimeMillis();
    if (trace == null) {
      trace = DelayProbe.buildTrace(DelayProbe.probeTarget(SessionConfig.getServerIp(), UploadConfig.getTraceTarget()), DelayProbe.ProbeSource.OUTER_WLAN_LAST, UploadConfig.getTraceMode(), UploadConfig.getTraceMaxHops());
      if (UploadConfig.isTraceCacheOn() != 0) {
        this.traceCache.put(key, trace);
      }

      long elapse = System.currentTimeMillis() - startMillis;
      TouchLog.debug("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from trace, key:" + key + ", trace:" + trace.describe() + ", elapse:" + elapse);
    } else {
      trace = DelayProbe.refreshTrace(trace, UploadConfig.getTraceMode());
      long elapse = System.currentTimeMillis() - startMillis;
      TouchLog.debug("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from cache, key:" + key + ", trace:" + trace.describe() + ", elapse:" + elapse);
    }

    // Each hop's reported delay is averageDelay over that hop's samples.
    String firstIp = trace.route.firstHop.ip;
    int firstDelay = averageDelay(trace.route.firstHop.delays);
    report.put("in_ip", firstIp);
    report.put("in", String.valueOf(firstDelay));
    String lastIp = trace.route.lastHop.ip;
    int lastDelay = averageDelay(trace.route.lastHop.delays);
    report.put("in_last_ip", lastIp);
    report.put("in_last", String.valueOf(lastDelay));
    String out1Ip = trace.route.out1Hop.ip;
    int out1Delay = averageDelay(trace.route.out1Hop.delays);
    report.put("out_1_ip", out1Ip);
    report.put("out_1", String.valueOf(out1Delay));
    String out2Ip = trace.route.out2Hop.ip;
    int out2Delay = averageDelay(trace.route.out2Hop.delays);
    report.put("out_2_ip", out2Ip);
    report.put("out_2", String.valueOf(out2Delay));
    String serverIp = trace.route.serverHop.ip;
    report.put("server_ip", SessionConfig.getServerIp() + ":" + SessionConfig.getServerPort());
    // The trace's server-hop samples are used only when that hop's IP equals the session server
    // IP. Otherwise the server is probed directly, so "server" is written in either case.
    if (!serverIp.isEmpty() && serverIp.equals(SessionConfig.getServerIp())) {
      int serverDelay = averageDelay(trace.route.serverHop.delays);
      report.put("server", String.valueOf(serverDelay));
    } else {
      int serverDelay = DelayProbe.probeDelay(SessionConfig.getServerIp(), probeTimeoutSec);
      report.put("server", String.valueOf(serverDelay));
    }

    report.put("trace", String.valueOf(trace.describe()));
  }

  // Mean of the non-negative delays; otherwise the last negative delay seen (-1 if none).
  private static int averageDelay(List delays) {
    // Returned for a null or empty list, and kept when no sample is negative.
    int invalidDelay = -1;
    if (delays != null && delays.size() != 0) {
      int sumDelay = 0;
      int countDelay = 0;
      Iterator iterator = delays.iterator();

      while (iterator.hasNext()) {
        // Example: [-2, 20, 30] averages 20 and 30 to 25; [-2, -7] returns -7, the last negative
        // sample.
        int delay = (Integer) iterator.next();
        if (delay < 0) {
          invalidDelay = delay;
        } else {
          ++countDelay;
          sumDelay += delay;
        }
      }

      // Zero delays count as valid, so a list of only zeros averages to 0. Integer division
      // truncates: [10, 15] gives 12.
      if (countDelay > 0) {
        TouchLog.debug("PreciseKartinQuery:::getTraceInfos countAvgDelay sum:" + sumDelay + ", count:" + countDelay);
        return sumDelay / countDelay;
      } else {
        TouchLog.debug("PreciseKartinQuery:::getTraceInfos countAvgDelay invalidDelay:" + invalidDelay);
        return invalidDelay;
      }
    } else {
      return invalidDelay;
    }
  }

  // type: 1 = first inner hop, 99 = last inner hop, 100 = first outer hop, others = second outer hop
  private String resolveLinkIp(int netType, String mainLocalIp, String router_ip, String wmac, String pcell, int type) {
    // Lookups are cached per network identity and hop type, so each hop is probed at most once per
    // key. Nothing here removes entries.
    String key = this.buildCacheKey(SessionConfig.getServerIp(), netType, mainLocalIp, router_ip, wmac, pcell, type);
    String ip = (String) this.ipCache.get(key);
    if (ip != null) {
      TouchLog.info("PreciseKartinQuery:::getLinkIp from cache key:[" + key + "], ip:" + ip);
      return ip;
    } else {
      if (1 == type) {
        // For hop type 1 on network type 4 with a valid router address, the router IP is used
        // without probing.
        if (netType == 4 && NetUtils.isValidAddr(router_ip)) {
          ip = router_ip;
        } else {
          ip = DelayProbe.probeIp(SessionConfig.getServerIp(), UploadConfig.getTraceTarget());
        }
      } else if (99 == type) {
        ip = DelayProbe.probeInLastIp(SessionConfig.getServerIp(), UploadConfig.getTraceTarget());
      } else if (100 == type) {
        ip = DelayProbe.probeOut1Ip(SessionConfig.getServerIp(), UploadConfig.getTraceTarget());
      } else {
        ip = DelayProbe.probeOut2Ip(SessionConfig.getServerIp(), UploadConfig.getTraceTarget());
      }

      // Stored under the same key that was looked up, so the next call with this identity and type
      // returns it from the cache.
      this.ipCache.put(key, ip);
      TouchLog.debug("PreciseKartinQuery:::getLinkIp key:[" + key + "], ip:[" + ip + "], traceTarget:" + DelayProbe.probeTarget(SessionConfig.getServerIp(), UploadConfig.getTraceTarget()));
      return ip;
    }
  }

  /**
   * Joins the fields with ';' in a fixed order; for example server S, type 1, local L, router R,
   * wmac W, pcell P and type 100 give "S;1;L;R;W;P;100". Changing the order or separator orphans
   * keys already built in either cache.
   */
  private String buildCacheKey(String serverId, int netType, String mainLocalIp, String router_ip, String wmac, String pcell, int type) {
    return serverId + ";" + netType + ";" + mainLocalIp + ";" + router_ip + ";" + wmac + ";" + pcell + ";" + type;
  }

  /**
   * Called after query has incremented curNum, so "curnum" here already counts the current query.
   * A failing put is swallowed, leaving whatever fields were added before it.
   */
  private String buildDelayParams(long pvpDuration, long diagTime) {
    JSONObject params = new JSONObject();

    try {
      params.put("appid", SessionConfig.appId);
      params.put("mnaver", this.mnaVer);
      params.put("fileid", SessionConfig.openId);
      params.put("pvpid", SessionConfig.pvpId);
      params.put("curnum", String.valueOf(this.curNum));
      params.put("pvptime", String.valueOf(pvpDuration));
      params.put("diagtime", String.valueOf(diagTime));
      params.put("bundleid", DeviceUtil.bundleId(AppContext.getContext()));
      params.put("sha1finger", DeviceUtil.sha1Finger(AppContext.getContext()));
      params.put("ostype", "aos");
    } catch (Exception ignored) {
    }

    return params.toString();
  }

  /**
   * With a limit of 3, calls at curNum 0, 1 and 2 pass and the fourth fails. Both sources share
   * curNum but compare it with different limits.
   */
  private boolean isOverMaxNum(int callFrom) {
    return this.curNum >= this.maxNum(callFrom);
  }

  private boolean isReporting(int callFrom) {
    return callFrom == SOURCE_OTHER ? false : this.reporting;
  }

  /**
   * Never true for SOURCE_OTHER or before the first accepted query. With a 5-second minimum,
   * lastDiagTime 100000 and curTime 103000 differ by 3000 < 5000, so the call is rejected.
   */
  private boolean isQueryTooFrequent(int callFrom, long curTime) {
    return callFrom == SOURCE_OTHER ? false : this.lastDiagTime != -1L && curTime - this.lastDiagTime < (long) (UploadConfig.getMinIntervalSec() * 1000);
  }

  /**
   * SOURCE_OTHER is checked against the trace limit; every other source uses the normal limit. A
   * value of 0 or below also disables doReport, initLinkIp and initLinkIpByOther.
   */
  private int maxNum(int callFrom) {
    return callFrom == SOURCE_OTHER ? UploadConfig.getMaxNumTrace() : UploadConfig.getMaxNum();
  }

  /**
   * A null argument is ignored and the previous router info is kept.
   */
  public void setRouterInfo(RouterHelper.RouterInfo info) {
    TouchLog.debug("PreciseKartinQuery:::setHuaweiRouterInfo:" + info);
    if (info != null) {
      this.routerInfo = info;
    }
  }

  /**
   * Copies the other instance's cached hops and traces into this one without overwriting keys
   * already present, so a new instance can reuse work done earlier. It is gated by this instance's
   * limit.
   */
  public void initLinkIpByOther(PreciseKartinQuery other, int callFrom) {
    if (this.maxNum(callFrom) <= 0) {
      TouchLog.warn("PreciseKartinQuery:::[" + this.curNum + "] initLinkIpByOther failed, callFrom:" + callFrom + " for switch close:" + this.maxNum(callFrom));
    } else {
      Iterator iterator = other.ipCache.entrySet().iterator();

      Map.Entry entry;
      while (iterator.hasNext()) {
        entry = (Map.Entry) iterator.next();
        if (!this.ipCache.containsKey(entry.getKey())) {
          this.ipCache.put(entry.getKey(), entry.getValue());
        }
      }

      iterator = other.traceCache.entrySet().iterator();

      while (iterator.hasNext()) {
        entry = (Map.Entry) iterator.next();
        if (!this.traceCache.containsKey(entry.getKey())) {
          this.traceCache.put(entry.getKey(), entry.getValue());
        }
      }

    }
  }

  /**
   * Outcome of query: code 0 carries the built report in message, negative codes carry an error
   * JSON.
   */
  public static class QueryResult {
    public int code;
    public String message;

    public QueryResult(int code, String message) {
      this.code = code;
      this.message = message;
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    public static String buildErrorJson(int callFrom, String errmsg) {
      try {
        JSONObject result = new JSONObject();
        result.put("call_from", callFrom);
        result.put("errmsg", errmsg);
        return result.toString();
      } catch (Exception e) {
        return "";
      }
    }
  }
}
