package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Asks the server for the operator and location of an ip: POST https://host/enq/ipinfo {"ip","openid","appid"};
 * the callback gets {"ipInfo":{"code","ip","data":&lt;response JSON or {}&gt;}}.
 */
public class IpInfoQuery {
    public static final String IP_INFO_PATH = "enq/ipinfo";

    public void queryIpOperatorAndAttribution(final String ip, final VmpCallback callback) {
        if (callback == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "the callback is null");
            return;
        }
        if (ip == null || ip.length() == 0) {
            notifyResult(callback, ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), ip, null);
            return;
        }
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                String resp = null;
                try {
                    TransceiverManager manager = TransceiverManager.getInstance();
                    JSONObject req = new JSONObject();
                    req.put("ip", ip);
                    req.put("openid", manager.openid);
                    req.put("appid", manager.appid);
                    HttpUtil httpUtil = new HttpUtil();
                    httpUtil.setmConnectTimeout(3000);
                    httpUtil.setmReadTimeout(3000);
                    resp = httpUtil.post(String.format("https://%s/%s", manager.getBaseConfig().getHost(), IP_INFO_PATH), req.toString());
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "query ip info failed:" + e.toString());
                }
                if (resp == null) {
                    notifyResult(callback, ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), ip, null);
                } else if (!StringUtil.isJSONValid(resp)) {
                    notifyResult(callback, ErrorCode.ERROR_HTTP_RESP_INVALID.getKey(), ip, null);
                } else {
                    notifyResult(callback, ErrorCode.SUCCESS.getKey(), ip, resp);
                }
            }
        });
    }

    private static void notifyResult(VmpCallback callback, int code, String ip, String data) {
        try {
            JSONObject info = new JSONObject();
            info.put("code", code);
            info.put("ip", ip == null ? "" : ip);
            info.put("data", data == null ? new JSONObject() : new JSONTokener(data).nextValue());
            callback.notifySystemInfo(new JSONObject().put("ipInfo", info).toString());
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
        }
    }
}
