/*
 * Checks that the transceiver context exists and that a "cmdId" parameter is given, then queues an
 * AsyncTask on a cached thread pool and returns at once. The task refreshes network info, turns
 * the task parameters into a POST body and sends it to the custom pipe endpoint. It keeps a result
 * code, message and response text. In its finally block it wraps these in a "localTaskApi" JSON
 * that is passed to the optional callback, then reports an execution record. The callback is the
 * only way a caller learns how the request turned out.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {


    @Override
    public int checkParam(HashMap<String, String> taskParam) {

        // The context must be set before any task runs; without it the error code is returned and
        // nothing is queued.
        if (TransceiverManager.getInstance().getAppContext()==null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return  ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // The null check runs before length(), so a missing or null cmdId returns the error
        // instead of throwing. A cmdId needs at least two characters, so "7" is rejected.
        if ((null == taskParam.get("cmdId")) || !taskParam.containsKey("cmdId") ||
                (taskParam.get("cmdId").length() < 2)) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam taskParam, String taskUuId, VmpCallback callback) {

        //检查参数合法性
        int result = this.checkParam(taskParam.param);
        if (result != ErrorCode.SUCCESS.getKey()) {
            return result;
        }

        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),"enq/custompipe");

        //创建任务
        Runnable asyncTask = new AsyncTask(url,taskParam, taskUuId, callback);
        //交给线程池执行
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        // Success here only means the task was queued; the HTTP outcome comes back later through
        // the callback.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * A static nested class, so the queued task holds no reference to the CustomPipe instance. Its
     * fields are set once by the constructor.
     */
    private static class AsyncTask implements Runnable {
        String urlPath;
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customPipeCallback;

        AsyncTask(String urlPath, LocalTaskParam data, String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.rawData = data;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }


        @Override
        public void run() {
            // resultJson only wraps localTaskApi under the key "localTaskApi". dataJson holds the
            // "result" entry.
            JSONObject resultJson = new JSONObject();
            JSONObject dataJson = new JSONObject();

            JSONObject localTaskApi = new JSONObject();

            String msg = "";
            // Starts as success, and each failure branch below overwrites it.
            int code = ErrorCode.SUCCESS.getKey();

            long startTime = System.currentTimeMillis();

            try {
                // The do-while(false) lets each failure break straight out to the finally block,
                // carrying the code and msg set so far.
                do {
                    TransceiverManager.getInstance().refreshNetworkInfo();

                    // generate post param
                    CustomPipeReq customPipeReq = new CustomPipeReq(this.rawData.param);
                    String requestData = customPipeReq.generatePostParam();
                    // With no body, no request is sent and dataJson gets no "result" entry.
                    if (requestData == null) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                        code = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                        msg = "generate requestData failed";

                        break;
                    }

                    //提交req，拿到resp
                    HttpUtil httpUtil = new HttpUtil();
                    // The connect limit is 1000 and the read limit is 3000.
                    httpUtil.setmConnectTimeout(1000);
                    httpUtil.setmReadTimeout(3000);
                    String strResp = httpUtil.post(this.urlPath, requestData);

                    //没有拿到
                    if (strResp == null) {
                        code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        msg = "no response from remote svr";

                        LogUtil.i(ConfigConsts.LOG_TAG, "response:null");
                        // A null response is stored as an empty string, so the callback still sees
                        // a "result" key.
                        dataJson.put("result", "");
                        break;
                    }

                    //拼装code msg
                    dataJson.put("result", strResp);
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("response:%s", strResp));
                    code = ErrorCode.SUCCESS.getKey();
                    msg = "";

                } while (false);
            } catch (Exception ex) {
                // Any exception, including one from refreshNetworkInfo or post, becomes the
                // unknown-failure code, with the exception text as msg.
                code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = ex.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", ex.toString()));
            } finally {
                // The inner try keeps a failure while building JSON or reporting confined to a log
                // line, so nothing is thrown out of the pool thread.
                try {
                    //构建resp json
                    localTaskApi.put("code", code);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    localTaskApi.put("data", dataJson);

                    localTaskApi.put("cmd", this.rawData.cmd);

                    resultJson.put("localTaskApi", localTaskApi);

                    // The callback is optional; the report below is sent either way.
                    if (customPipeCallback!=null) {
                        customPipeCallback.notifySystemInfo(resultJson.toString());
                    }

                    //构建执行结果
                    long executeTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportMap = new HashMap<>();
                    reportMap.put("type", this.rawData.type);
                    reportMap.put("cmd", this.rawData.cmd);
                    reportMap.put("name", this.rawData.name);
                    reportMap.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    reportMap.put("taskUuid", this.uuid);
                    reportMap.put("invokeCode", "");
                    reportMap.put("executeCode", String.valueOf(code));
                    reportMap.put("executeTime", String.valueOf(executeTime));
                    // For example this is {"result":""} after a null response and {} when the
                    // request body could not be built.
                    reportMap.put("executeResult", dataJson.toString());
                    //上报
                    ReportBase.report("localTaskApi", reportMap);
                } catch (Exception ex) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            }

        }
    }
}
