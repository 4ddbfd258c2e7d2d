package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeCallback;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

/**
 * Continuous native ping of one ip; each result goes to the callback as
 * {"localMonitor":{"ip","host","result"}}.
 */
public class PingMonitor {
    private static final int PING_INTERVAL = 1000;
    private static final int PING_TIMEOUT = 1000;
    private String monitorIp = null;

    public int startMonitor(final String ip, final String host, final VmpCallback callback) {
        stopMonitor();
        boolean started = NativeManager.getInstance().addPing(ip, new byte[32], PING_INTERVAL, PING_TIMEOUT, new NativeCallback() {
            @Override
            public void onPingResult(String pingHost, String result) {
                if (callback == null) {
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ip", ip);
                    info.put("host", host);
                    info.put("result", result);
                    callback.notifySystemInfo(new JSONObject().put("localMonitor", info).toString());
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
                }
            }
        });
        if (!started) {
            LogUtil.i(ConfigConsts.LOG_TAG, "local monitor unsupported");
            return ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
        }
        monitorIp = ip;
        return ErrorCode.SUCCESS.getKey();
    }

    public int stopMonitor() {
        if (monitorIp != null) {
            NativeManager.getInstance().removePing(monitorIp);
            monitorIp = null;
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
