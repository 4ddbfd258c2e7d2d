package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud control switches. JSON keys: "sdk", "task", "qos", "localMonitor" (booleans),
 * "delayStartTime" (seconds, &lt;0 waits for start()), "releaseTaskFuncList" (task types allowed),
 * "qosConfig" {"qosType", "detect", "detectFreq", "detectDuration", "detectTimeout"}.
 */
public class ControlConfig {
    private boolean sdkAvailable = false;
    private boolean taskAvailable = false;
    private boolean qosAvailable = false;
    private boolean localMonitorAvailable = false;
    private int delayStartTime = -1;
    private ArrayList<String> releaseTaskFuncList = new ArrayList<>();
    private QosConfig qosConfig = new QosConfig();

    public boolean parseJson(JSONObject obj) {
        try {
            sdkAvailable = obj.optBoolean("sdk", false);
            taskAvailable = obj.optBoolean("task", false);
            qosAvailable = obj.optBoolean("qos", false);
            localMonitorAvailable = obj.optBoolean("localMonitor", false);
            delayStartTime = obj.optInt("delayStartTime", -1);
            ArrayList<String> funcList = new ArrayList<>();
            JSONArray array = obj.optJSONArray("releaseTaskFuncList");
            for (int i = 0; array != null && i < array.length(); i++) {
                funcList.add(array.getString(i));
            }
            releaseTaskFuncList = funcList;
            QosConfig qos = new QosConfig();
            JSONObject qosObj = obj.optJSONObject("qosConfig");
            if (qosObj != null) {
                qos.qosType = qosObj.optString("qosType", "");
                qos.detect = qosObj.optBoolean("detect", false);
                qos.detectFreq = qosObj.optInt("detectFreq", 0);
                qos.detectDuration = qosObj.optInt("detectDuration", 0);
                qos.detectTimeout = qosObj.optInt("detectTimeout", 1000);
            }
            qosConfig = qos;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean getSDKAvailable() {
        return sdkAvailable;
    }

    public boolean getTaskAvailable() {
        return taskAvailable;
    }

    public boolean getQosAvailable() {
        return qosAvailable;
    }

    public boolean getLocalMonitorAvailable() {
        return localMonitorAvailable;
    }

    public int getDelayStartTime() {
        return delayStartTime;
    }

    public ArrayList<String> getReleaseTaskFuncList() {
        return releaseTaskFuncList;
    }

    public QosConfig getQosConfig() {
        return qosConfig;
    }

    public static class QosConfig {
        private String qosType = "";
        private boolean detect = false;
        private int detectFreq = 0;
        private int detectDuration = 0;
        private int detectTimeout = 1000;

        public String getQosType() {
            return qosType;
        }

        public boolean isDetect() {
            return detect;
        }

        public int getDetectFreq() {
            return detectFreq;
        }

        public int getDetectDuration() {
            return detectDuration;
        }

        public int getDetectTimeout() {
            return detectTimeout;
        }
    }
}
