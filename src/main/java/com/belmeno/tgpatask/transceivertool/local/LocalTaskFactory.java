package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

/**
 * Picks the local task for the request's cmd and runs it. A request that is rejected before it
 * runs gets the same {"localTaskApi":{...}} answer, with the error code, on the callback.
 */
public class LocalTaskFactory {

    public static void start2Execute(String paramJson, VmpCallback callback) {
        LocalTaskParam taskParam = new LocalTaskParam();
        int code;
        String msg;
        if (!taskParam.parseJson(paramJson)) {
            code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            msg = "invalid param json";
        } else {
            ILocalTask task;
            switch (taskParam.taskCMD) {
                case ICMP:
                    task = new IcmpDetect();
                    break;
                case UDP:
                    task = new UdpDetect();
                    break;
                case CUSTOM_PIPE:
                    task = new CustomPipe();
                    break;
                default:
                    task = null;
            }
            if (task == null) {
                code = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                msg = "unsupported cmd " + taskParam.cmd;
            } else {
                code = task.exceuteLocalTask(taskParam, CosSigUtil.getUUID(), callback);
                msg = "invalid param";
            }
        }
        if (code == ErrorCode.SUCCESS.getKey()) {
            return;
        }
        LogUtil.e(ConfigConsts.LOG_TAG, String.format("local task rejected, code=%d, %s", code, msg));
        try {
            JSONObject api = new JSONObject();
            api.put("code", code);
            api.put("msg", msg);
            api.put("param", LocalTaskParam.generateJsonStr(taskParam));
            api.put("data", new JSONObject());
            api.put("cmd", taskParam.cmd);
            callback.notifySystemInfo(new JSONObject().put("localTaskApi", api).toString());
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
        }
    }
}
