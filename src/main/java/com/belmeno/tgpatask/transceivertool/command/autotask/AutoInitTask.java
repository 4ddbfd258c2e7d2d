package com.belmeno.tgpatask.transceivertool.command.autotask;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for this user's task list and queues one task per entry.
 * Request: POST https://host/enq/tasklist {openid, xid, appid, version, scene, netaccesstype}.
 * Response: {"code":0,"tasks":[{"taskid":long,"name":str,"type":"log","data":{str:str}}]}.
 */
public class AutoInitTask extends TNetCommandTask {
    public static final String TASK_LIST_PATH = "enq/tasklist";
    public static final String TASK_TYPE_LOG = "log";

    public AutoInitTask(String taskName, long taskId, String taskType, HashMap<String, String> extra, String scene) {
        super();
        name = taskName;
        taskID = taskId;
        type = taskType;
        taskScene = scene;
        data.putAll(extra);
        result.put("taskScene", scene);
        result.put("taskid", String.valueOf(taskId));
        result.put("event_type", taskName);
    }

    @Override
    public boolean checkParamValid() {
        return true;
    }

    @Override
    public void executeTask() {
        TransceiverManager manager = TransceiverManager.getInstance();
        manager.lastQueryTaskCloudTime = System.currentTimeMillis();
        int ret = ErrorCode.SUCCESS.getKey();
        try {
            JSONObject req = new JSONObject();
            req.put("openid", manager.openid);
            req.put("xid", manager.xid);
            req.put("appid", manager.appid);
            req.put("version", manager.getVersion());
            req.put("scene", taskScene);
            req.put("netaccesstype", manager.netaccesstype);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);
            String resp = httpUtil.post(String.format("https://%s/%s", manager.getBaseConfig().getHost(), TASK_LIST_PATH), req.toString());
            if (resp == null) {
                LogUtil.e(tag, "query task list: response is null");
                ret = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                status = TaskStatus.REDO.getKey();
                return;
            }

            JSONObject obj = new JSONObject(resp);
            if (obj.optInt("code", -1) != 0) {
                ret = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                status = TaskStatus.FAILED.getKey();
                return;
            }
            JSONArray tasks = obj.optJSONArray("tasks");
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                String taskType = task.optString("type");
                if (!TASK_TYPE_LOG.equals(taskType)) {
                    LogUtil.i(tag, "unknown task type " + taskType);
                    continue;
                }
                Map<String, String> dataMap = new HashMap<>();
                JSONObject taskData = task.optJSONObject("data");
                if (taskData != null) {
                    Iterator<String> keys = taskData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        dataMap.put(key, taskData.getString(key));
                    }
                }
                long id = task.optLong("taskid");
                TaskCacheManager.getInstance().putTask(String.valueOf(id), task.toString());
                manager.addTaskList(-1, new TransferFileTask(task.optString("name", taskType), id, taskType, dataMap, taskScene));
            }
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            LogUtil.e(tag, "query task list failed:" + e.toString());
            ret = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
            status = TaskStatus.FAILED.getKey();
        } finally {
            errorCode = ret;
            result.put("event_code", String.valueOf(ret));
        }
    }
}
