package com.melvatia.sdk.base.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.diag.Logger;

public abstract class HttpUtils {
    /**
     * The body of a GET answered with 200, or null on any failure.
     */
    public static byte[] httpGet(String url, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            Logger.d("httpGet " + url + " exception:" + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
