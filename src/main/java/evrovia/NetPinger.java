/*
 * Measures network delay and maps the route to a host by running the system ping command and
 * parsing its text output with regular expressions. traceRoute sends one ping per TTL value
 * through traceHop, sorts each replying address by IpUtils checks, and records landmark hops
 * (first and second private hops, the inner/outer boundary, the destination and the hop before it)
 * in TraceHops. It returns early once the hop named by the requested TargetHopType is found.
 * pingHops can then re-ping every recorded hop, and doPing underlies ping, pingDelay and pingEdge.
 * Negative delays act as status codes: -1 ping unsupported, -3 rejected host, -4 lost packet or
 * parse failure, -5 emulator, -1000 nothing parsed.
 */
package evrovia;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.diag.AppContext;
import app.diag.SdkInfo;
import app.diag.IpUtils;
import app.diag.Logger;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

/**
 * Every member shown is static, so callers use the class only through its static methods.
 */
public abstract class NetPinger {

    /**
     * One traced hop: hop is the TTL used, traceIp is the address parsed from the reply (left
     * empty when nothing answered), isDstHop is true when the target itself replied, and delays
     * holds milliseconds or negative status codes.
     */
    public static class TraceIpInfo {
        /**
         * Shared sentinel that traceRoute compares by reference to mean ping cannot be used at
         * all; its fields are public, so changing them would change every EMPTY handed out.
         */
        public static final TraceIpInfo EMPTY = new TraceIpInfo("", 0);
        public String traceIp = "";
        public int hop = 0;
        public String hostName = "";
        public boolean isDstHop = false;
        /**
         * traceHop adds at most one entry here; pingHops clears it and adds one entry per round.
         */
        public List<Integer> delays = new ArrayList<>();

        public TraceIpInfo(String hostName, int hop) {
            this.hostName = hostName;
            this.hop = hop;
        }

        @Override
        public String toString() {
            return "TraceIpInfo{" +
                    "traceIp='" + traceIp + '\'' +
                    ", hop=" + hop +
                    ", host='" + hostName + '\'' +
                    ", isDstHop=" + isDstHop +
                    '}';
        }
    }

    /**
     * Chooses which landmark hop traceRoute stops at and returns as bestHop.
     */
    public enum TargetHopType {
        INNER_LAN_FIRST,   // 内网的第一跳
        INNER_LAN_FIRST_2, // 内网的第二跳
        INNER_LAN_LAST,    // 内网的最后一跳
        OUTER_WLAN_FIRST,  // 外网的第一跳
        OUTER_WLAN_LAST_2, // 外网的倒数第二跳
        OUTER_WLAN_LAST,   // 外网的最后一跳
    }

    /**
     * Each slot starts as a placeholder with hop 0, and traceRoute reads hop == 0 as "not filled
     * yet". Real hops start at TTL 1, so each slot is set at most once per trace.
     */
    public static class TraceHops {
        public TraceIpInfo firstInnerHop = new TraceIpInfo("", 0);  // 第一跳内网lan
        public TraceIpInfo secondInnerHop = new TraceIpInfo("", 0); // 第2跳内网lan
        public TraceIpInfo lastInnerHop = new TraceIpInfo("", 0);   // 最后一跳内网lan
        public TraceIpInfo firstOuterHop = new TraceIpInfo("", 0);  // 第一跳外网wlan
        public TraceIpInfo secondLastOuterHop = new TraceIpInfo("", 0);  // 倒数第二跳外网wan
        public TraceIpInfo lastOuterHop = new TraceIpInfo("", 0);   // 最后一跳外网wan
    }

    /**
     * hops keeps every traced hop in TTL order, including silent ones. bestHop stays the initial
     * placeholder when the requested landmark is never reached.
     */
    public static class TraceResult {
        public List<TraceIpInfo> hops = new ArrayList<>();
        public TraceIpInfo bestHop = new TraceIpInfo("", 0);
        public TraceHops hopInfos = new TraceHops();

        public TraceResult(String host, TargetHopType targetHopType, int maxTraceHop, int pingCount) {
        }

        public String formatHops() {
            StringBuilder tracestr = new StringBuilder();
            for (TraceIpInfo traceIpInfo : hops) {
                if (!traceIpInfo.traceIp.isEmpty()) {
                    if (tracestr.length() > 0) {
                        tracestr.append(";");
                    }
                    tracestr.append(traceIpInfo.hop).append("@").append(traceIpInfo.traceIp).append("@");
                    for (int delay : traceIpInfo.delays) {
                        tracestr.append(delay).append("_");
                    }
                    if (!traceIpInfo.delays.isEmpty()) {
                        tracestr.deleteCharAt(tracestr.length() - 1);
                    }
                }
            }
            return tracestr.toString();
        }
    }

    /**
     * Raises the TTL from 1 up to maxTraceHop. It stops early when the target answers, when a
     * landmark matching targetHopType is found, when ping is unusable, or when an exception
     * occurs. The hops collected so far are returned in every case.
     */
    private static TraceResult traceRoute(String host, TargetHopType targetHopType, int maxTraceHop) {
        TraceIpInfo lastInnerHop = new TraceIpInfo(host, 0);
        TraceIpInfo lastlastInnerHop = new TraceIpInfo(host, 0);
        TraceResult traceResult = new TraceResult(host, targetHopType, maxTraceHop, 1);
        int continuousFailedCount = 0;
        int innerHopCount = 0;
        int innerHopOverCount = 0;
        boolean ttlOverFlag = false;
        // The loop has no condition of its own; every exit is the check below, a break, or a
        // return.
        for (int hop = 1; ; hop++) {
            // continuousFailedCount grows only before the first reply with an accepted address.
            // Five silent hops at the start therefore end the trace, while silent hops later in
            // the path are tolerated.
            if (hop > maxTraceHop || continuousFailedCount >= 5) {
                break;
            }
            try {
                TraceIpInfo traceIpInfo = traceHop(host, hop);
                // EMPTY comes from traceHop on an emulator or on a ping exit code outside 0 to 2.
                // The trace stops at once, because no later TTL would behave differently.
                if (traceIpInfo == null || traceIpInfo == TraceIpInfo.EMPTY) {
                    Logger.debug("getTraceInfos failed, trace not support, " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    break;
                }
                String traceIp = traceIpInfo.traceIp;
                // Appended before classification, so silent hops still appear in hops and in
                // formatHops input (formatHops then skips them).
                traceResult.hops.add(traceIpInfo);
                Logger.debug("getTraceInfos loop " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                boolean isPrivLan = IpUtils.isIpAddress(traceIp);
                if (isPrivLan) {
                    if (IpUtils.isPrivateIp(traceIp) && innerHopCount <= 0) {
                        innerHopOverCount++;
                    } else {
                        innerHopCount++;
                    }
                    // Once any hop answers, later silent hops no longer count toward the five-miss
                    // limit.
                    ttlOverFlag = true;
                } else if (!ttlOverFlag) {
                    continuousFailedCount++;
                }
                // innerHopOverCount stays at 1 on later hops, so the hop == 0 check keeps the
                // first match and prevents overwriting.
                if ((innerHopOverCount == 1) && traceResult.hopInfos.firstInnerHop.hop == 0) {
                    Logger.info("getTraceInfos [FINAL][IN_1] " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    traceResult.hopInfos.firstInnerHop = traceIpInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_FIRST) {
                        traceResult.bestHop = traceIpInfo;
                        return traceResult;
                    }
                }

                if ((innerHopOverCount == 2) && traceResult.hopInfos.secondInnerHop.hop == 0) {
                    Logger.info("getTraceInfos [FINAL][IN_2] " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    traceResult.hopInfos.secondInnerHop = traceIpInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_FIRST_2) {
                        traceResult.bestHop = traceIpInfo;
                        return traceResult;
                    }
                }

                // The first hop counted by innerHopCount marks the boundary. lastInnerHop is the
                // previous remembered hop, or the placeholder created at the start when the very
                // first reply already counts there.
                if (innerHopCount == 1 && traceResult.hopInfos.firstOuterHop.hop == 0) {
                    Logger.info("getTraceInfos [FINAL][IN_-1] " + lastInnerHop + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    Logger.info("getTraceInfos [FINAL][OUT_1] " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    traceResult.hopInfos.lastInnerHop = lastInnerHop;
                    traceResult.hopInfos.firstOuterHop = traceIpInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_LAST) {
                        traceResult.bestHop = lastInnerHop;
                        return traceResult;
                    }
                    if (targetHopType == TargetHopType.OUTER_WLAN_FIRST) {
                        traceResult.bestHop = traceIpInfo;
                        return traceResult;
                    }
                }

                // secondLastOuterHop receives lastlastInnerHop, set at the bottom of the loop from
                // the latest non-destination hop whose address was accepted and rated neither
                // private nor reserved. It stays the starting placeholder if no such hop appeared.
                if (traceIpInfo.isDstHop && traceResult.hopInfos.lastOuterHop.hop == 0) {
                    Logger.info("getTraceInfos [FINAL][OUT_-2] " + lastlastInnerHop + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    Logger.info("getTraceInfos [FINAL][OUT_-1] " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    traceResult.hopInfos.secondLastOuterHop = lastlastInnerHop;
                    traceResult.hopInfos.lastOuterHop = traceIpInfo;
                    if (targetHopType == TargetHopType.OUTER_WLAN_LAST_2) {
                        traceResult.bestHop = lastlastInnerHop;
                        return traceResult;
                    }
                    if (targetHopType == TargetHopType.OUTER_WLAN_LAST) {
                        traceResult.bestHop = traceIpInfo;
                        return traceResult;
                    }
                }

                // Reaching the target ends the trace even when the requested landmark was not
                // found; bestHop then stays the placeholder.
                if (traceIpInfo.isDstHop) {
                    Logger.debug("getTraceInfos failed, reach dst " + traceIpInfo + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop);
                    break;
                } else {
                    // Any accepted address updates lastInnerHop for the boundary check above. Only
                    // addresses that are neither private nor reserved also update
                    // lastlastInnerHop.
                    if (isPrivLan && !IpUtils.isPrivateIp(traceIp) && !IpUtils.isReservedIp(traceIp)) {
                        lastInnerHop = traceIpInfo;
                        lastlastInnerHop = lastInnerHop;
                    } else if (isPrivLan) {
                        lastInnerHop = traceIpInfo;
                    }
                }
            } catch (Throwable t) {
                // An exception ends the trace, and the hops gathered so far are still returned
                // below.
                Logger.debug("getTraceInfos host:" + host + ", targetHopType:" + targetHopType + ", maxHop:" + maxTraceHop + ", exception:" + t);
                break;
            }
        }
        return traceResult;
    }

    /*********************<--- 底层实现 --->**************************************/
    private static final Pattern fromIpPattern = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    /**
     * Captures the text between "from " and ": icmp_seq=1 ttl=", which only an echo reply line
     * contains. A match therefore means the target answered, unlike the capitalised "From" line
     * that an intermediate router's report produces.
     */
    private static final Pattern fromHostPattern = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
    /**
     * Takes the shortest text between "time=" and "ms". For "time=0.082 ms" it yields "0.082 ",
     * which Double.parseDouble accepts because it ignores surrounding whitespace.
     */
    private static final Pattern timePattern = Pattern.compile("(?<=time=).*?(?=ms)");

    /**
     * Probes a single hop: one packet, a 1-second deadline, and a TTL equal to hop. The address
     * that answers is that hop.
     */
    private static TraceIpInfo traceHop(String host, int hop) {
        TraceIpInfo traceIpInfo = new TraceIpInfo(host, hop);
        // An empty host or the all-zeros or broadcast address skips ping. The fresh object
        // returned has no address and is not EMPTY, so traceRoute counts it as a silent hop and
        // stops after five of them.
        if (!TextUtils.isEmpty(host) && !"0.0.0.0".equals(host) && !"255.255.255.255".equals(host)) {
            if (AppInfoUtils.isEmulator()) {
                Logger.debug("Emulator not support ping trace");
                return TraceIpInfo.EMPTY;
            }

            Process process = null;
            BufferedReader bufferedReader = null;
            // -w 1 sets a one-second deadline, -c 1 sends one packet, and -t sets the TTL so the
            // packet expires at the wanted hop.
            String[] command = {"ping", "-w", "1", "-c", "1", "-t", String.valueOf(hop), host};
            long startTime = System.currentTimeMillis();

            try {
                process = Runtime.getRuntime().exec(command);
                StringBuilder result = new StringBuilder();
                String line;
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

                // Lines are joined with no separator, so the patterns below search the whole
                // output as one string.
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                bufferedReader.close();
                int exitValue = process.waitFor();
                // Only exit codes 0, 1 and 2 are parsed. Any other code returns EMPTY below and
                // ends the trace.
                if (exitValue == 0 || exitValue == 1 || exitValue == 2) {
                    line = result.toString();
                    Matcher matcher = fromIpPattern.matcher(line);
                    // An intermediate router's report carries no time= value, so the delay is
                    // wall-clock time since startTime, including process start-up.
                    if (matcher.find()) {
                        traceIpInfo.traceIp = matcher.group();
                        traceIpInfo.isDstHop = false;
                        int pingDelay = (int) (System.currentTimeMillis() - startTime);
                        traceIpInfo.delays.add(pingDelay);
                    } else {
                        Matcher fromHostMatcher = fromHostPattern.matcher(line);
                        // If neither pattern matches, traceIp stays empty, delays stays empty and
                        // isDstHop is false, which makes this a silent hop.
                        traceIpInfo.isDstHop = fromHostMatcher.find();
                        if (traceIpInfo.isDstHop) {
                            traceIpInfo.traceIp = fromHostMatcher.group();
                            Matcher timeMatcher = timePattern.matcher(line);
                            if (timeMatcher.find()) {
                                double timeMs = Double.parseDouble(timeMatcher.group());
                                traceIpInfo.delays.add((int) Math.ceil(timeMs));
                            } else {
                                // -4 records that the target answered but no time could be parsed.
                                traceIpInfo.delays.add(-4);
                            }
                        }
                    }
                    return traceIpInfo;
                }

                return TraceIpInfo.EMPTY;
            } catch (Throwable ignored) {
            } finally {
                // Runs on every path, including the early returns above, so the reader is closed
                // and the child process ended.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // Reached for a skipped host or after an exception was swallowed; returns whatever fields
        // were set before that point.
        return traceIpInfo;
    }

    /**
     * Runs one ping with count packets and reports the rounded-up average in avgDelay through
     * finish. It also keeps the per-packet values, the command and the screen output.
     */
    private static PingResult doPing(String host, int count, int intervalMills, int pkgTimeoutMills) {
        long startTime = System.currentTimeMillis();
        PingResult pingResult = new PingResult(startTime, host, count, intervalMills, pkgTimeoutMills);
        if (!TextUtils.isEmpty(host) && !"0.0.0.0".equals(host) && !"255.255.255.255".equals(host)) {
            if (AppInfoUtils.isEmulator()) {
                Logger.debug("Emulator not support ping");
                return pingResult.finish(-5);
            }

            Process process = null;
            String line = null;
            String lastLine = null;
            BufferedReader in = null;
            // -1000 means no packet line or summary has been parsed yet; the exit-code check below
            // relies on that.
            int ceilAvgTime = -1000;

            try {
                // Timeout is at least 1000 ms and the interval at least 200 ms, both passed as
                // seconds. Example: interval 100 and timeout 500 become "-i 0.200" and "-W 1.000".
                int timeoutMills = Math.max(pkgTimeoutMills, 1000);
                String intervalStr = String.format(SdkInfo.LOCALE, "%.3f", (float) Math.max(intervalMills, 200) / 1000.0F);
                String timeoutStr = String.format(SdkInfo.LOCALE, "%.3f", (float) timeoutMills / 1000.0F);
                String[] command = {"ping", "-c", String.valueOf(count), "-W", timeoutStr, "-i", intervalStr, host};
                process = Runtime.getRuntime().exec(command);
                in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                StringBuilder sbResult = new StringBuilder();
                final List<Integer> results = new ArrayList<>();
                while ((line = in.readLine()) != null) {
                    // Stored output grows only while under 4096 characters, so the last line added
                    // can push it somewhat past that size.
                    if (sbResult.length() < 4096) {
                        if (sbResult.length() > 0) {
                            sbResult.append("\n");
                        }
                        sbResult.append(line);
                    }
                    try {
                        //64 bytes from 192.168.199.79: icmp_seq=1 ttl=64 time=0.082 ms
                        if (line.contains("icmp_seq=")) {
                            Matcher matcher = timePattern.matcher(line);
                            if (matcher.find()) {
                                ceilAvgTime = (int) Math.ceil(Double.parseDouble(matcher.group()));
                                results.add(ceilAvgTime);
                            } else {
                                results.add(timeoutMills);
                                ceilAvgTime = -4;
                            }
                        } else if (line.contains("100% packet loss")) {
                            results.add(timeoutMills);
                            ceilAvgTime = -4;
                        }
                    } catch (Exception exception) {
                        Logger.warn("ping, ping get every time exception:" + exception);
                    }
                    lastLine = line;
                }

                pingResult.results = results;
                pingResult.targetCmd = TextUtils.join(" ", command);
                pingResult.screenOutput = sbResult.toString();

                // summary line "rtt min/avg/max/mdev = ... ms": take the avg value
                if (lastLine != null && lastLine.contains("rtt")) {
                    // 61 is '=' and 47 is '/'. Example: "rtt min/avg/max/mdev =
                    // 0.051/0.082/0.113/0.031 ms" gives "0.051/0.082/0.113/0.031", then "0.082"
                    // between the first two slashes, and finally 1 after ceiling. A malformed line
                    // throws and ends up as -4.
                    String newLine = lastLine.substring(lastLine.indexOf(61) + 1, lastLine.indexOf("ms")).trim();
                    String timeMs = newLine.substring(newLine.indexOf(47) + 1, newLine.indexOf(47, newLine.indexOf(47) + 1)).trim();
                    double aveTimeMs = Double.parseDouble(timeMs);
                    ceilAvgTime = (int) Math.ceil(aveTimeMs);
                }

                int exitValue = process.waitFor();
                // Counts as unsupported only when nothing was parsed and the exit code is outside
                // 0 to 2. Otherwise the exit code is ignored.
                if (ceilAvgTime == -1000 && exitValue != 0 && exitValue != 1 && exitValue != 2) { // ping not supported
                    Logger.debug("ping, ping IP not support, exitValue:" + exitValue);
                    return pingResult.finish(-1);
                }

                return pingResult.finish(ceilAvgTime);
            } catch (Throwable t) { // ping target error
                Logger.debug("ping, ping IP parse exception:" + t);
                return pingResult.finish(-4);
            } finally {
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Throwable ignored) {
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else { // invalid ip
            // Rejected hosts get -3, with results still empty and targetCmd blank.
            return pingResult.finish(-3);
        }
    }

    /**
     * Holds the address chosen by pingEdge and its delay, or a negative status code.
     */
    public static class PingEdge {
        public String ip = "";
        public int delay = -1;
    }

    public static class PingResult {
        public long startTime;
        public String host = "";
        public int count = 0;
        public int intervalMills = -1;
        public int pkgTimeoutMills = -1;
        /**
         * Starts as an empty list that doPing replaces after reading the output; default values
         * remain for early returns.
         */
        public List<Integer> results = Collections.emptyList();
        public int avgDelay = -1000;
        public long totalUseTime = -100L;
        public String targetCmd = "";
        public String screenOutput = "";

        private PingResult(long startTime, String host, int count, int intervalMills, int pkgTimeoutMills) {
            this.startTime = startTime;
            this.host = host;
            this.count = count;
            this.intervalMills = intervalMills;
            this.pkgTimeoutMills = pkgTimeoutMills;
        }

        /**
         * Stamps the elapsed time and the final delay or status code, then returns this so each
         * doPing exit fits on one line.
         */
        private PingResult finish(int avgDelay) {
            totalUseTime = System.currentTimeMillis() - startTime;
            this.avgDelay = avgDelay;
            return this;
        }

        /**
         * Example: results [12, 1000] give "12_1000".
         */
        public String joinResults() {
            return TextUtils.join("_", results);
        }

        @Override
        public String toString() {
            return "PingResult{" +
                    "avgDelay=" + avgDelay +
                    ", host='" + host + '\'' +
                    ", count=" + count +
                    ", intervalMills=" + intervalMills +
                    ", pkgTimeoutMills=" + pkgTimeoutMills +
                    ", results=" + Arrays.toString(results.toArray(new Integer[0])) +
                    ", totalUseTime=" + totalUseTime +
                    ", targetCmd='" + targetCmd + '\'' +
                    ", screenOutput='" + screenOutput + '\'' +
                    '}';
        }
    }

    /*********************<--- 底层实现 --->**************************************/

    /*********************<--- 对外暴露的接口 --->**************************************/
    //-------------> 仅ping

    public static int pingDelay(String target, int pingCount) {
        // Uses a 200 ms interval and a 1000 ms per-packet timeout. Returns the rounded-up average,
        // or a negative status code.
        PingResult pingResult = NetPinger.ping(target, pingCount, 200, 1000);
        return pingResult.avgDelay;
    }

    /**
     * Pings ip1, then ip2 when given, one after the other, so the call can take up to the sum of
     * both runs.
     */
    public static PingEdge pingEdge(String ip1, String ip2, int pingCount) {
        PingEdge pingEdge = new PingEdge();
        String edgeIp1 = IpUtils.normalizeIp(ip1);
        int delay1 = NetPinger.pingDelay(edgeIp1, pingCount);
        String edgeIp2;
        int delay2;
        if (ip2 != null && ip2.length() > 0) {
            edgeIp2 = IpUtils.normalizeIp(ip2);
            delay2 = NetPinger.pingDelay(edgeIp2, pingCount);
            // ip1 wins only when its delay is positive and delay2 is not positive or is strictly
            // above it; a tie goes to ip2.
            if (delay1 > 0 && (delay2 <= 0 || delay1 < delay2)) {
                pingEdge.delay = delay1;
                pingEdge.ip = edgeIp1;
            } else {
                pingEdge.delay = delay2;
                pingEdge.ip = edgeIp2;
            }
        } else {
            // "null" is only placed in the debug log below.
            edgeIp2 = "null";
            delay2 = -1;
            pingEdge.delay = delay1;
            pingEdge.ip = edgeIp1;
        }

        Logger.debug("pingEdge ip:" + edgeIp1
                + ", delay1:" + delay1
                + ", ip2:" + edgeIp2
                + ", delay2:" + delay2
                + ", pingDelay:" + pingEdge.delay);
        return pingEdge;
    }

    public static PingResult ping(String target, int pingTimes, int interval, int pkgTimeOut) {
        PingResult pingResult = doPing(target, pingTimes, interval, pkgTimeOut);
        // Logs the full result at info level, including up to about 4 KB of screen output.
        Logger.info(pingResult.toString());
        return pingResult;
    }

    //-------------> ping + trace + vpn
    public static String chooseIp(String ip, String vpnIp) {
        if (IpUtils.isValidIp(ip)) { // 优先ip
            // With a valid ip and a VPN up, vpnIp is used if valid, or its IpUtils.toIpAddress
            // conversion if that passes isIpAddress. Otherwise the original ip is kept.
            if (NetworkInfoUtils.isVpnOpen(AppContext.getContext(), "CHECK_ALL_VPN_IP")) {
                if (IpUtils.isValidIp(vpnIp)) {
                    return vpnIp;
                } else {
                    String privVpnIp = IpUtils.toIpAddress(vpnIp);
                    if (IpUtils.isIpAddress(privVpnIp)) {
                        return privVpnIp;
                    }
                }
            }
            return ip;
        } else { // ip无效时用vpnIp
            // vpnIp is returned unchecked here, so the result may itself be invalid.
            return vpnIp;
        }
    }

    /**
     * A null trace is passed through as null. With pingTimes at or below 0, the delays recorded by
     * the trace are left untouched.
     */
    public static TraceResult pingHops(TraceResult traceResult, int pingTimes) {
        if (traceResult == null) return null;
        if (pingTimes > 0) {
            for (TraceIpInfo traceIpInfo : traceResult.hops) {
                traceIpInfo.delays.clear();
            }
            // Each round pings every hop once, so each hop ends with exactly pingTimes entries.
            // Hops without an accepted address get -4, and rounds cost up to about one second per
            // answering hop.
            for (int i = 0; i < pingTimes; i++) {
                for (TraceIpInfo traceIpInfo : traceResult.hops) {
                    boolean isPrivLan = IpUtils.isIpAddress(traceIpInfo.traceIp);
                    if (isPrivLan) {
                        int pingDelay = NetPinger.pingDelay(traceIpInfo.traceIp, 1);
                        traceIpInfo.delays.add(pingDelay);
                        Logger.debug("getTraceInfos loop ping cnt: " + (i + 1) + ", " + traceIpInfo + ", delays=" + Arrays.toString(traceIpInfo.delays.toArray()));
                    } else {
                        traceIpInfo.delays.add(-4);
                    }
                }
            }
        }
        return traceResult;
    }

    /**
     * Pings run only after the trace finishes, so the delays reflect the landmark-stopped hop
     * list.
     */
    public static TraceResult traceAndPing(String host, TargetHopType targetHopType, int pingTimes, int maxTraceHop) {
        TraceResult traceResult = traceRoute(host, targetHopType, maxTraceHop);
        return pingHops(traceResult, pingTimes);
    }

    private static String resolveTargetIp(String ip, TargetHopType type) {
        // Traces up to 30 hops with no extra pings and returns the address of bestHop, which stays
        // the placeholder's when the landmark is not reached.
        return NetPinger.traceAndPing(ip, type, 0, 30).bestHop.traceIp;
    }

    /**
     * Each pick method resolves the address to trace with chooseIp first, then returns the
     * requested landmark's address.
     */
    public static String pickInnerLanFirst(String ip, String vpnIp) {
        return resolveTargetIp(chooseIp(ip, vpnIp), TargetHopType.INNER_LAN_FIRST);
    }

    public static String pickInnerLanLast(String ip, String vpnIp) {
        return resolveTargetIp(chooseIp(ip, vpnIp), TargetHopType.INNER_LAN_LAST);
    }

    public static String pickOuterWlanFirst(String ip, String vpnIp) {
        return resolveTargetIp(chooseIp(ip, vpnIp), TargetHopType.OUTER_WLAN_FIRST);
    }

    public static String pickOuterWlanLast2(String ip, String vpnIp) {
        return resolveTargetIp(chooseIp(ip, vpnIp), TargetHopType.OUTER_WLAN_LAST_2);
    }
    /*********************<--- 对外暴露的接口 --->**************************************/

}
