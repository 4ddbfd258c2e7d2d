/*
 * Drives a mobile-network QoS session against a configured server in three HTTP steps.
 * requestPhoneNumUrl posts measured network values and keeps the reply in qosInfo.
 * requestPhoneNumber fetches a phone result from the URL in that reply, and startQos posts the
 * chosen server IPs to open a session, which endQos later closes. All state lives in static fields
 * shared by requestQos, its worker thread, reset and endQos, and errCode and the public fields
 * report the latest attempt. setIds, setServerUrl and setOpenId need to run first, since the
 * posted requests read their values.
 */
package app.diag;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控qos主要逻辑
 */
public abstract class QosManager {

    /**
     * Outcome of the latest step: 0 untouched, 2 or 3 when a session opened (3 in PvP), and a
     * negative value for the point of failure, e.g. -1 not mobile, -6 no local IP, -8 unparsable
     * session reply.
     */
    public static int errCode = 0;
    /**
     * 4G_QOS使用情况，0-未实际加速
     */
    public static int adjustFlag = 2;
    /**
     * 战斗时获取的控qos模式，("-2", "-1")表示无4G_QOS，
     * ("0", "1")表示通过4G_QOS
     */
    public static String qosModel = "-2";
    /**
     * 远端4G_QOS判定结果，-1-尚未获取
     */
    public static int remoteModel = -1;

    public static String qosMode = "-1";

    /**
     * 4G_QOS中上报使用的本地ip
     */
    public static String localIp = "0";

    /**
     * Copied from the request's flags once Step 1 is accepted; -1 means not yet set.
     */
    public static int sessionDelay = -1;

    /**
     * While negative, no request limit applies; after the first accepted reply it is seeded from
     * maxReqTimes. Each later attempt with a positive value decrements it, and at 0 requestQos
     * stops and clears firstTimeAllowed.
     */
    public static int remainingReqTimes = -1;

    private static String appId;
    private static String sdkVer;

    private static String serverUrl = "";
    private static String openId;
    /**
     * Latest parsed Step 1 reply, kept even on failure; requestQos reads its limits and skips Step
     * 1 when its qosModelJudge is 1.
     */
    private static QosResponse2 qosInfo = null;

    /**
     * qosRunning is set by the worker so a second worker returns at once; endRunning does the same
     * for endQos tasks.
     */
    private static volatile boolean qosRunning = false;
    private static volatile boolean endRunning = false;

    private static QosResponse phoneInfo;
    private static QosSession qosSession;

    public static void setIds(String appId, String sdkVer) {
        QosManager.appId = appId;
        QosManager.sdkVer = sdkVer;
    }

    /**
     * 首次判断是否可以开始请求标示
     */
    private static boolean firstTimeAllowed = true;

    /**
     * 获取控qos信息
     */
    public static synchronized void requestQos(final JumpValuesInfo jumpValuesInfo,
                                               List showIpList) {
        // The do/while(false) lets each check break out early. Only the network check and the
        // request-limit check clear firstTimeAllowed, which then blocks every later call until
        // reset.
        do {
            if (qosRunning) {
                log("req skip, for doing qos");
                break;
            }

            if (!firstTimeAllowed) {
                log("req skip, for first time not 4G/5G or exceed limit");
                break;
            }

            // A session counts as live while its timeout exceeds the whole seconds since
            // startTime; e.g. timeout 60 started 30 s ago skips the request, started 61 s ago lets
            // it through.
            if (qosSession != null && qosSession.timeout > (System.currentTimeMillis() - qosSession.startTime) / 1000) {
                log("session already exist and not timeout, not req again");
                break;
            }

            if (!NetworkInfoUtils.isMobileNetwork(AppContext.getContext())) {
                log("req failed, for not 4G or 5G network");
                errCode = -1;
                firstTimeAllowed = false;
                break;
            }

            if (jumpValuesInfo == null) {
                log("req failed, for input jumpValues is null");
                errCode = -100;
                break;
            }

            // Limits from an earlier reply apply before a new attempt. Example: remainingReqTimes
            // 1 becomes 0 and this attempt proceeds; the next call stops here and clears
            // firstTimeAllowed.
            if (qosInfo != null) {
                if (qosInfo.errno == 0 && qosInfo.isQos != 1) {
                    log("req failed, qosServer isQos not open");
                    errCode = -3;
                    break;
                }

                if (remainingReqTimes == 0) {
                    log("req failed, for larger than max req times");
                    firstTimeAllowed = false;
                    break;
                }
                if (remainingReqTimes > 0) {
                    remainingReqTimes--;
                }
            }

            final List showIp = showIpList;

            // The HTTP steps run on a new thread, so the caller holds the class lock only for the
            // checks above. The worker tests and sets qosRunning under that same lock, so two
            // workers cannot both pass.
            TaskExecutors.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (QosManager.class) {
                        if (qosRunning) {
                            return;
                        }
                        qosRunning = true;
                    }
                    try {
                        qosRunning = true;
                        do {
                            // Step 1 is skipped when a cached reply already has qosModelJudge 1;
                            // otherwise its result decides whether to go on. Any throwable in
                            // these steps is swallowed, and finally clears qosRunning.
                            if (((qosInfo != null) && qosInfo.qosModelJudge == 1) || requestPhoneNumUrl(jumpValuesInfo)) {

                                sessionDelay = jumpValuesInfo.flags;
                                remoteModel = qosInfo.qosModelJudge;
                                if (remainingReqTimes < 0) {
                                    remainingReqTimes = qosInfo.maxReqTimes;
                                }
                                if (1 == qosInfo.modelSwitch) {
                                    qosModel = qosInfo.qosModel;
                                } else {
                                    qosModel = "0";
                                }

                                // A negative qosModelJudge means judging locally from delay and
                                // signal via shouldAdjust; 0 or any positive value other than 1
                                // ends the attempt with -9.
                                if (qosInfo.qosModelJudge < 0) {
                                    QosResponse2 qosResponse = qosInfo;
                                    if (shouldAdjust(qosResponse, jumpValuesInfo.j9ReTestDelay, jumpValuesInfo.j11SignalLevel)) {
                                        adjustFlag = 0;
                                        errCode = -2;
                                        log("req failed, for curDelay[" + jumpValuesInfo.j9ReTestDelay + "]"
                                                + " less than ensureAdj1[" + qosInfo.ensureAdj1 + "]"
                                                + ", or larger than ensureAdj2[" + qosInfo.ensureAdj2 + "]");
                                        break;
                                    }
                                } else {
                                    if (qosInfo.qosModelJudge != 1) {
                                        errCode = -9;
                                        log("req failed, for remote QosModel judge not equal to 1" + "，res:" + qosInfo.qosModelJudge);
                                        break;
                                    }
                                }

                                // Step 2 runs only when the reply carries a phone URL, and its
                                // outcome does not stop Step 3.
                                if (qosInfo.phoneNumUrl.length() > 0) {
                                    requestPhoneNumber();
                                }

                                startQos(showIp, jumpValuesInfo.isInPvp);
                                log("[N]4G_QOS errCode:" + errCode);
                            }
                        } while (false);

                    } catch (Throwable t) {
                    } finally {
                        qosRunning = false;
                    }
                }
            });

        } while (false);
    }

    /**
     * Joins the first three entries of showIp into a comma-separated list, dropping repeats; e.g.
     * [a, b, a, c] gives "a,b" because only indexes 0 to 2 are read.
     */
    static boolean startQos(List showIp, boolean isInPvp) {
        log("Step.3 start qos...");
        StringBuilder showipBuilder = new StringBuilder();
        String pid;
        Set showIpS = new HashSet();

        for (int i = 0; i < 3 && i < showIp.size(); i++) {

            pid = (String) showIp.get(i);

            if (!showIpS.contains(pid)) {
                if (showipBuilder.length() > 0) {
                    showipBuilder.append(',');
                }
                showipBuilder.append(pid);

                showIpS.add(pid);
            }
        }
        log("[N]Step.3 start qos vip: " + showipBuilder.toString());

        QosSpeed qosSpeed;
        String speedJsonStr;
        String shouqResultStr;
        String localIpStr;

        // The Step 2 result and its private IP are used when present and valid; otherwise
        // HttpUtil2 supplies the device's local IP.
        shouqResultStr = (phoneInfo == null) ? "" : phoneInfo.result;

        if (phoneInfo != null
                && phoneInfo.privateIp != null
                && phoneInfo.privateIp.length() > 0
                && IpUtils.isValidIp(phoneInfo.privateIp)) {
            localIpStr = phoneInfo.privateIp;
        } else {
            localIpStr = HttpUtil2.getLocalIp();
        }

        if (!IpUtils.isValidAddress(localIpStr)) {
            log("Step.3 start qos failed, for get local ip failed");
            errCode = -6;
            return false;
        }

        // localIp is published only after a valid address is found.
        localIp = localIpStr;
        qosSpeed = new QosSpeed(
                appId,
                sdkVer,
                2,
                localIpStr,
                openId,
                shouqResultStr,
                showipBuilder.toString()
        );

        speedJsonStr = qosSpeed.toJsonString();

        String boostRes = HttpUtil2.httpPost(serverUrl, speedJsonStr);

        log("Step.3 start qos res:" + boostRes);
        try {
            JSONObject resJObjT = new JSONObject(boostRes);
            qosSession = QosSession.fromJson(resJObjT);

            // qosSession is replaced by any parsed reply, even one with a nonzero errno, and
            // requestQos's timeout check reads it either way; endQos closes only a session with
            // errno 0.
            if (qosSession.errno == 0) {
                errCode = isInPvp ? 3 : 2;
                qosMode = qosSession.sessionId;
                log("Step.3 start qos success");
                return true;
            }

            log("Step.3 start qos failed errno:" + qosSession.errno
                    + ", errmsg" + qosSession.errmsg);
            errCode = -7;
        } catch (JSONException e) {
            errCode = -8;
            log("Step.3 start qos failed, for json parse failed, res:" + boostRes);
        }

        return false;
    }

    private static void log(String msg) {
        Logger.d("4G_QOS:" + msg);
    }

    /**
     * 当前延迟是否落在 ensureAdj1 ~ ensureAdj2 区间之外
     */
    private static boolean shouldAdjust(
            QosResponse2 qosResponse,
            int curDelay,
            int level) {

        // Applies only when modelSwitch is 1 and the signal level is at least 4. With a valid
        // window (ensureAdj2 positive and above ensureAdj1), delays outside it count; otherwise
        // only delays below ensureAdj1 do. Example: window 40..120, delay 150 gives true and delay
        // 80 gives false.
        boolean ret = false;

        if (qosResponse.modelSwitch == 1
                && level >= 4) {
            if (qosResponse.ensureAdj2 > 0
                    && qosResponse.ensureAdj2 > qosResponse.ensureAdj1) {
                ret = (curDelay < qosResponse.ensureAdj1
                        || curDelay > qosResponse.ensureAdj2);
            } else if (curDelay < qosResponse.ensureAdj1) {
                ret = true;
            }
        }

        return ret;
    }

    private static boolean requestPhoneNumUrl(final JumpValuesInfo jumpValuesInfo) {
        // Posts a type-1 report of the caller's measurements and returns true only when the reply
        // parses with errno 0 and isQos 1. Failures set -4 for a server error, -3 when the switch
        // is off, and -5 when the reply is unparsable.
        boolean ret = false;

        log("Step.1 start req getPhoneNum url");

        do {
            if (jumpValuesInfo == null) {
                log("Step.1 req getPhoneNum url failed, for input jumpValues is null");
                errCode = -100;
                break;
            }

            SpeedReport phR =
                    new SpeedReport(
                            appId,
                            sdkVer,
                            1,
                            openId,
                            jumpValuesInfo.j9ReTestDelay,
                            jumpValuesInfo.j3Stage,
                            jumpValuesInfo.j11SignalLevel,
                            jumpValuesInfo.j20Latitude,
                            jumpValuesInfo.j19Longitude,
                            jumpValuesInfo.j24BssOrCellId,
                            jumpValuesInfo.j21Dbm,
                            jumpValuesInfo.j23Sinr,
                            jumpValuesInfo.j25Rsrp,
                            jumpValuesInfo.j26Rsrq,
                            jumpValuesInfo.delays,
                            jumpValuesInfo.j1Timestamp,
                            jumpValuesInfo.preciseDelay,
                            jumpValuesInfo.flags);

            String phJsonStr = phR.toJsonString();

            String phStr = HttpUtil2.httpPost(serverUrl, phJsonStr);

            log("Step.1 req getPhoneNum url server:" + serverUrl
                    + ", isInPvp:" + jumpValuesInfo.isInPvp
                    + ", forceqos:" + jumpValuesInfo.flags
                    + ", res:::" + phStr);

            try {
                JSONObject phJoT = new JSONObject(phStr);
                // Stored before validation, so a failed reply still feeds the limit checks in
                // requestQos.
                qosInfo = QosResponse2.fromJson(phJoT);

                if (qosInfo.errno != 0) {
                    log("Step.1 req getPhoneNum url failed，errno: "
                            + qosInfo.errno + ", errmsg: " + qosInfo.errmsg);
                    errCode = -4;
                    break;
                }

                if (qosInfo.isQos == 1) {

                    ret = true;

                } else {
                    log("Step.1 req getPhoneNum url failed，for remote switch isQos:" + qosInfo.isQos);
                    errCode = -3;
                    qosModel = "-1";
                }

            } catch (Exception e) {
                log("Step.1 req getPhoneNum url failed，for json parse error:" + phStr);
                errCode = -5;
            }

        } while (false);

        return ret;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setOpenId(String openIdStr) {
        openId = openIdStr;
        // QosState.pendingRequest is what RealTimeTouch sends as openid.
        QosState.pendingRequest = openIdStr;
    }

    /**
     * Returns the per-attempt fields, the request budget and firstTimeAllowed to their start
     * values. Values set through the setters, adjustFlag and the running flags are kept.
     */
    public static synchronized void reset() {
        qosModel = "-2";
        qosMode = "-1";
        localIp = "0";
        errCode = 0;

        remoteModel = -1;
        sessionDelay = -1;

        qosInfo = null;
        phoneInfo = null;
        qosSession = null;
        firstTimeAllowed = true;
        remainingReqTimes = -1;
    }

    private static boolean requestPhoneNumber() {
        // Fetches the URL from the Step 1 reply and stores the parsed reply in phoneInfo, whose
        // result and privateIp startQos reads. A reply that fails to parse leaves the previous
        // phoneInfo in place.
        log("Step.2 req phoneNum...");
        boolean ret = false;

        do {

            if (qosInfo == null) {
                log("Step.2 req phoneNum failed, rsp is null");
                break;
            }

            String getPhoneUrl = qosInfo.phoneNumUrl;

            if (getPhoneUrl == null || getPhoneUrl.length() == 0) {
                log("Step.2 req phoneNum failed, the getPhoneNum url is null");
                break;
            }

            String getPhoneEncRes = HttpUtil2.httpGet(getPhoneUrl);

            log("Step.2 req phoneNum res:" + getPhoneEncRes);

            try {
                JSONObject getPhoneJo = new JSONObject(getPhoneEncRes);
                phoneInfo = QosResponse.fromJson(getPhoneJo);
                if (phoneInfo.result.length() == 0) {
                    log("Step.2 req phoneNum failed, error: "
                            + phoneInfo.errorCode + ", errmsg: " + phoneInfo.message);
                } else {
                    ret = true;
                    log("Step.2 req phoneNum success, result:" + phoneInfo.result);
                }
            } catch (JSONException e) {
                log("Step.2 req phoneNum failed, for json parse error:" + getPhoneEncRes);
            }

            ret = true;

        } while (false);

        return ret;
    }

    public static void endQos() {

        // Runs on a new thread: if a session with errno 0 exists, it posts a type-3 request with
        // that sessionId and clears qosSession, so a second call only logs. A call that finds
        // endRunning set returns immediately.
        TaskExecutors.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (endRunning) {
                    return;
                }

                try {
                    endRunning = true;
                    log("4G_QOS end qos...");

                    if (qosSession != null && qosSession.errno == 0) {
                        JSONObject unQosJo = new JSONObject();
                        try {
                            unQosJo.put("appid", appId);
                            unQosJo.put("sdkver", sdkVer);
                            unQosJo.put("type", 3);
                            unQosJo.put("sessionId", qosSession.sessionId);
                            unQosJo.put("openid", openId);
                            String unQosRes = HttpUtil2.httpPost(serverUrl, unQosJo.toString());
                            log("4G_QOS end qos result:" + unQosRes);
                        } catch (JSONException e) {
                            Logger.d("4G_QOS doUnQos json exception");
                        }
                        qosSession = null;

                    } else {
                        log("[N]4G_QOS end qos failed: already ended or not opened before");
                    }


                } catch (Throwable t) {
                    // On any other error the session is dropped as well.
                    qosSession = null;
                } finally {
                    endRunning = false;
                }
            }
        });
    }
}
