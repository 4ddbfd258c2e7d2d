package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

/**
 * App settings: the server host ("name" or "name:port") every https URL is built on. JSON key: "host".
 */
public class BaseConfig {
    private String host = "";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean parseJson(String appConfig) {
        try {
            JSONObject obj = new JSONObject(appConfig);
            if (obj.has("host")) {
                host = obj.getString("host");
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "parse app config failed:" + e.toString());
            return false;
        }
    }
}
