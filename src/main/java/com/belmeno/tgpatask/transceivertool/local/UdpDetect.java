/*
 * Runs a UDP probe as a local task: checkParam validates the request map and copies host, port,
 * count, timeout and content into instance fields, then exceuteLocalTask queues an AsyncTask on a
 * cached pool. The task reads those shared fields when it runs, not when it is queued, resolves
 * the host with a two-second wait, sends the packets through NetUtil and reduces the replies to
 * min, max and average RTT and a loss rate. Each run ends in the finally block, which wraps the
 * result in a "localTaskApi" JSON envelope for the optional callback and also hands a flat map to
 * ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {

    String host;
    /**
     * Defaults hold only until a successful checkParam: port, count and content are always
     * overwritten there, while timeout keeps its current value unless a valid one is supplied.
     */
    int port = 80;
    int localPort = 0;
    int count = 3;
    int timeout = 200;
    int interval = 10;
    String content = "123";
    String localIP;

    /**
     * Checks run in order and return the first failing code; fields set by earlier checks stay set
     * even when a later check fails.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {

        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Only the length is checked here (at least 4 characters); whether the name resolves is
        // found out later in the worker thread.
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        host = param.get("host");

        try {
            // A missing port makes parseInt receive null and throw, which lands in the catch, so
            // port is effectively required.
            int _port = Integer.parseInt(param.get("port"));

            if (_port > 65535 || _port < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            port = _port;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing count is written back into the caller's map as "1", so the map is changed
            // as a side effect of validation.
            if (!param.containsKey("count")) {
                param.put("count", "1");
            }
            int _count = Integer.parseInt(param.get("count"));
            if (_count > 200 || _count < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = _count;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }


        try {
            int _timeoutTime = Integer.parseInt(param.get("timeout"));
            // Both bounds are exclusive, so 2 to 1499 is accepted; "1500", a missing value or
            // non-numeric text is ignored without an error and the current timeout (200 on a fresh
            // instance) is kept.
            if (_timeoutTime < 1500 && _timeoutTime > 1) {
                timeout = _timeoutTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Content must be 2 to 60000 characters long.
        if (param.get("content") == null || param.get("content").length() < 2 || param.get("content").length() > 60000) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        content = param.get("content");

        return ErrorCode.SUCCESS.getKey();

    }

    /**
     * The returned code reflects validation and queueing only; the probe's own outcome reaches the
     * caller later through customCallback and the report.
     */
    @Override
    public int exceuteLocalTask(final LocalTaskParam rawData, String uuid, VmpCallback customCallback) {

        int result = checkParam(rawData.param);

        if (result != ErrorCode.SUCCESS.getKey()) {
            return result;
        }

        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new AsyncTask(rawData, uuid, customCallback));

        return ErrorCode.SUCCESS.getKey();

    }

    /**
     * Carries the per-call request, uuid and callback; all probe settings come from the enclosing
     * instance's fields.
     */
    private class AsyncTask implements Runnable {

        /**
         * Stays SUCCESS unless DNS resolution fails or an exception is caught.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private LocalTaskParam rawData;
        private VmpCallback customCallback;
        private String uuid;
        /**
         * Written by the resolver thread and read by run after the fixed sleep.
         */
        private InetAddress targetIp;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customCallback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = customCallback;
        }

        @Override
        public void run() {
            JSONObject jsonDataRoot = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject jsonData = new JSONObject();

            long startTime = System.currentTimeMillis();
            String errorMsg = "";

            try {
                int recPkg = 0;

                String rawResult = "";
                String rawContent = "";
                int resultRttTotal = 0;

                TransceiverManager.getInstance().refreshNetworkInfo();

                // resolve the host on a separate thread and give it two seconds
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

                // The full two seconds always elapse, even when resolution finishes sooner; a
                // resolver still running at that point is treated the same as a failed lookup.
                Thread.sleep(2000);

                if (thread.isAlive() || targetIp == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errorMsg = "detect failed response:null";
                    // Returning inside the try still runs the finally block, so the callback and
                    // report go out with this code and an empty data object.
                    return;
                }

                ArrayList<NetworkData> items = NetUtil.sendUDPClient(targetIp.getHostAddress(), port, count, content, timeout, interval);

                int min_rtt = 0;
                int max_rtt = 0;

                Iterator<NetworkData> it = items.iterator();
                while (it.hasNext()) {
                    NetworkData result = it.next();
                    // Each item appends its raw reply, or "x" when there is none, and a lost
                    // packet is recorded as "-1"; for RTTs 30, lost, 50 rawResult becomes "30 -1
                    // 50 ".
                    rawContent = String.format(Locale.ENGLISH, "%s%s ", rawContent, result.mRawContent != null ? result.mRawContent : "x");
                    if (!result.mResult) {
                        rawResult = String.format("%s%s ", rawResult, "-1");
                    } else {
                        rawResult = String.format(Locale.ENGLISH, "%s%d ", rawResult, result.mRTT);
                        recPkg += 1;

                        // A recPkg of 1 means this is the first reply recorded, so the first
                        // successful RTT always replaces it.
                        if (min_rtt > result.mRTT || recPkg == 1) {
                            min_rtt = result.mRTT;
                        }

                        if (max_rtt < result.mRTT) {
                            max_rtt = result.mRTT;
                        }

                        resultRttTotal += result.mRTT;
                    }
                }

                float resultRtt = 0;
                if (recPkg != 0) {
                    // The division is done in integers before the cast, so a total of 81 over 2
                    // replies gives 40.0, not 40.5.
                    resultRtt = (float) (resultRttTotal / recPkg);
                }

                int sendPkg = count;
                int resultLossRate = 0;
                if (sendPkg != 0) {
                    // Loss is truncated to a whole percent: 3 sent with 1 received gives (2 * 100)
                    // / 3 = 66.
                    resultLossRate = ((sendPkg - recPkg) * 100) / sendPkg;
                }

                // All numbers are stored as strings, and min and max stay 0 when no reply arrived.
                jsonData.put("ip", targetIp.getHostAddress());
                jsonData.put("raw_info", rawResult);
                jsonData.put("raw_response", rawContent);
                jsonData.put("min_rtt", String.valueOf(min_rtt));
                jsonData.put("max_rtt", String.valueOf(max_rtt));
                jsonData.put("avg_rtt", String.valueOf(resultRtt));
                jsonData.put("pkg_loss_rate", String.valueOf(resultLossRate));
                jsonData.put("send_pkg", String.valueOf(count));
                jsonData.put("rece_pkg", String.valueOf(recPkg));

                LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response: %s", rawContent));

            } catch (Exception e) {
                // Any exception from resolution, sending or JSON building ends up here, leaving
                // jsonData holding whatever was put in before the failure.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errorMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // Errors while building the envelope or reporting are only logged, so a failing
                // callback also prevents the report from being sent.
                try {
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", errorMsg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", jsonData);
                    localTaskApi.put("cmd", rawData.cmd);
                    jsonDataRoot.put("localTaskApi", localTaskApi);
                    if (customCallback != null) {
                        customCallback.notifySystemInfo(jsonDataRoot.toString());
                    }

                    // Measured from the start of run, so it includes the two-second resolution
                    // wait.
                    long costTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<String, String>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    reportData.put("executeTime", String.valueOf(costTime));
                    reportData.put("executeResult", jsonData.toString());
                    ReportBase.report("localTaskApi", reportData);
                } catch (Exception e_r) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e_r.toString()));
                    e_r.printStackTrace();
                }
            }
        }

    }

}
