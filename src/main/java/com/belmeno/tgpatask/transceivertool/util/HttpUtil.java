package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking POST; returns the body of a 2xx answer, null on anything else. Never throws.
 */
public class HttpUtil {
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setmReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public String post(String url, String body) {
        return request(url, body, "application/json; charset=utf-8");
    }

    public String postForm(String url, String query) {
        return request(url, query, "application/x-www-form-urlencoded");
    }

    private String request(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("http %d from %s", code, url));
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("http post %s failed:%s", url, e.toString()));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
