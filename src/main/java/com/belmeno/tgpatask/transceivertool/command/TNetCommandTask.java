package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * A task run by the TransceiverManager task loop. Every check that fails marks the task FAILED, so
 * the loop never picks it again.
 */
public abstract class TNetCommandTask {
    public static final int MAX_EXECUTE_NUM = 3;

    public String name = "";
    public String taskScene = "";
    public String type = "";
    public String tag = ConfigConsts.LOG_TAG;
    public long taskID = 0;
    public HashMap<String, String> result = new HashMap<>();
    public HashMap<String, String> data = new HashMap<>();
    public int status = TaskStatus.TODO.getKey();
    public int errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
    private int executeNum = 0;
    private boolean reported = false;

    public abstract boolean checkParamValid();

    public abstract void executeTask();

    public boolean checkState() {
        if (status == TaskStatus.TODO.getKey() || status == TaskStatus.DOING.getKey() || status == TaskStatus.REDO.getKey()) {
            status = TaskStatus.DOING.getKey();
            return true;
        }
        return false;
    }

    public boolean checkExecuteNum() {
        executeNum++;
        if (executeNum > MAX_EXECUTE_NUM) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d executed %d times, give up", taskID, executeNum - 1));
            status = TaskStatus.FAILED.getKey();
            return false;
        }
        return true;
    }

    public boolean checkPramaResult() {
        if (!checkParamValid()) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d param invalid", taskID));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            result.put("event_code", String.valueOf(errorCode));
            return false;
        }
        return true;
    }

    public void reportResult() {
        if (reported || (status != TaskStatus.DONE.getKey() && status != TaskStatus.FAILED.getKey())) {
            return;
        }
        reported = true;
        ReportBase.report("task", result);
    }
}
