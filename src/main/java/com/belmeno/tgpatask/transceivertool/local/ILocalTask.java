package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

public interface ILocalTask {
    int checkParam(HashMap<String, String> param);

    int exceuteLocalTask(LocalTaskParam taskParam, String taskUuid, VmpCallback callback);
}
