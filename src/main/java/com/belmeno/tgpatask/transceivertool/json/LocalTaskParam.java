/*
 * Holds one local task request and converts it between JSON and fields. parseJson(String) keeps
 * the raw text and passes the parsed object to parseJson(JSONObject), which reads the required
 * keys "type", "cmd", "name" and "param" and the optional "action". It resolves type and cmd into
 * enums and sorts param entries into scalar and array maps. generateJsonStr rebuilds JSON from the
 * string fields and both maps.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalTaskParam {
    /**
     * Raw JSON text, set only by the string overload of parseJson.
     */
    public String data = "";
    public LocalTaskType taskType = LocalTaskType.UNKNOWN;
    public LocalTaskCMD taskCMD = LocalTaskCMD.UNKNOWN;
    public String type = "";
    public String cmd = "";
    public String name = "";
    /**
     * Kept when the parsed JSON has no "action"; generateJsonStr never writes it, so a round trip
     * resets it to this default.
     */
    public String action = "start";
    public HashMap<String, String> param = new HashMap<>();
    public HashMap<String, ArrayList<String>> paramArrayList = new HashMap<>();

    public LocalTaskParam() {
    }

    /**
     * taskType and taskCMD stay UNKNOWN here because only parseJson resolves them, and the given
     * map is stored by reference.
     */
    public LocalTaskParam(String taskType, String cmd, String taskName, String action, HashMap<String, String> taskParam) {
        this.type = taskType;
        this.cmd = cmd;
        this.name = taskName;
        this.action = action;
        this.param = taskParam;
    }

    public boolean parseJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Set once the text parses as an object but before the fields are read, so a missing
            // key still leaves data filled while the method returns false.
            data = jsonString;
            return parseJson(jsonObject);
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            return false;
        }
    }

    /**
     * Fields are overwritten in order, so if "name" is missing, type and cmd are already replaced
     * when false is returned. The maps are never cleared, so a second call merges its keys into
     * the first call's.
     */
    public boolean parseJson(JSONObject jsonObject) {
        try {
            this.type = jsonObject.getString("type");
            this.taskType = LocalTaskType.getByType(this.type);

            this.cmd = jsonObject.getString("cmd");
            this.taskCMD = LocalTaskCMD.getByCMD(this.cmd);

            this.name = jsonObject.getString("name");

            if (jsonObject.has("action")) {
                this.action = jsonObject.getString("action");
            }

            JSONObject paramObject = jsonObject.getJSONObject("param");
            Iterator iterator = paramObject.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Keys with a JSON null value are skipped and appear in neither map.
                if (paramObject.isNull(key)) {
                    continue;
                }
                // For example, {"host":"x","ips":["a","b"]} puts host→"x" in param and
                // ips→["a","b"] in paramArrayList.
                if (paramObject.get(key) instanceof JSONArray) {
                    JSONArray array = paramObject.getJSONArray(key);
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        arrayList.add(array.getString(i));
                    }
                    this.paramArrayList.put(key, arrayList);
                } else {
                    this.param.put(key, paramObject.getString(key));
                }
            }

            return true;
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            return false;
        }
    }

    /**
     * Returns null on a JSONException. The output holds only cmd, type, name and param, and never
     * includes action or data.
     */
    public static String generateJsonStr(LocalTaskParam localTaskParam) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", localTaskParam.cmd);
            jsonObject.put("type", localTaskParam.type);
            jsonObject.put("name", localTaskParam.name);
            // Scalar values are copied first and arrays are added afterwards, so when a key exists
            // in both maps, the array value wins.
            JSONObject paramObject = new JSONObject(localTaskParam.param);
            for (Map.Entry<String, ArrayList<String>> entry : localTaskParam.paramArrayList.entrySet()) {
                String key = entry.getKey();
                JSONArray paramJsonArray = new JSONArray();
                for (String value : entry.getValue()) {
                    paramJsonArray.put(value);
                }
                paramObject.put(key, paramJsonArray);
            }
            jsonObject.put("param", paramObject);
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            return null;
        }
        return jsonObject.toString();
    }
}
