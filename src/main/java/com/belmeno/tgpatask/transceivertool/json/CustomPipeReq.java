package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Body of the custom pipe POST: the task params (cmdId...) plus openid, xid, appid, version, netaccesstype.
 */
public class CustomPipeReq {
    private final HashMap<String, String> param;

    public CustomPipeReq(HashMap<String, String> param) {
        this.param = param;
    }

    public String generatePostParam() {
        try {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
            TransceiverManager manager = TransceiverManager.getInstance();
            obj.put("openid", manager.openid);
            obj.put("xid", manager.xid);
            obj.put("appid", manager.appid);
            obj.put("version", manager.getVersion());
            obj.put("netaccesstype", manager.netaccesstype);
            return obj.toString();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "generate custom pipe param failed:" + e.toString());
            return null;
        }
    }
}
