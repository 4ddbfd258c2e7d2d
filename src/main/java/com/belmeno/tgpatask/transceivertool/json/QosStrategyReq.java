package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Body of the startQos POST: {ips, netData, openid, xid, appid, version, netaccesstype} plus any extra fields.
 */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final HashMap<String, String> extra;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, HashMap<String, String> extra) {
        this.ips = ips;
        this.netData = netData;
        this.extra = extra;
    }

    public String generatePostParam() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ips", new JSONArray(ips));
            obj.put("netData", new JSONArray(netData));
            TransceiverManager manager = TransceiverManager.getInstance();
            obj.put("openid", manager.openid);
            obj.put("xid", manager.xid);
            obj.put("appid", manager.appid);
            obj.put("version", manager.getVersion());
            obj.put("netaccesstype", manager.netaccesstype);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            return obj.toString();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "generate qos param failed:" + e.toString());
            return null;
        }
    }
}
