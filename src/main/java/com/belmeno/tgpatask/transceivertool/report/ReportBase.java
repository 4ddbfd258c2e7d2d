package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Event reports: POST https://host/enq/report {"event":name, the event's fields, the common fields}.
 * Also uploads a file for the log task.
 */
public class ReportBase {
    public static final String REPORT_PATH = "enq/report";
    private static final ReportBase INSTANCE = new ReportBase();
    private boolean inited = false;

    public static ReportBase getInstance() {
        return INSTANCE;
    }

    public void init() {
        inited = true;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public static void report(final String event, final HashMap<String, String> params) {
        final TransceiverManager manager = TransceiverManager.getInstance();
        if (!INSTANCE.inited || manager.getAppContext() == null) {
            LogUtil.i(ConfigConsts.LOG_TAG, "report skipped, not inited: " + event);
            return;
        }
        final HashMap<String, String> body = new HashMap<>(AppUtil.getCommonParams());
        body.putAll(params);
        body.put("event", event);
        body.put("openid", manager.openid);
        body.put("xid", manager.xid);
        body.put("appid", manager.appid);
        body.put("version", manager.getVersion());
        body.put("scene", manager.scene);
        body.put("netaccesstype", manager.netaccesstype);
        body.put("netprottype", manager.netprottype);
        body.put("rttEventId", manager.rttEventId);
        final String url = String.format("https://%s/%s", manager.getBaseConfig().getHost(), REPORT_PATH);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(3000);
                httpUtil.setmReadTimeout(3000);
                if (httpUtil.post(url, new JSONObject(body).toString()) == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "report failed: " + event);
                }
            }
        });
    }

    /**
     * POSTs the file as a binary body to url with authCode in the Authorization header. Returns
     * SUCCESS on 2xx, ERROR_HTTP_RESP_NULL when no response came, ERROR_HTTP_RESP_INVALID otherwise.
     */
    public int upload2Cos(String zipPath, String destName, String url, String authCode, String method) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authCode);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("X-Upload-Method", method);
            conn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + destName + "\"");
            File file = new File(zipPath);
            conn.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            int code = conn.getResponseCode();
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("upload %s: http %d", destName, code));
            return (code >= 200 && code < 300) ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "upload failed:" + e.toString());
            return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
