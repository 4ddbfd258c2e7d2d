package app.diag;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP for the QoS server: the body text of the answer, "" on any failure.
 */
public abstract class HttpUtil2 {
    private static final int TIMEOUT_MS = 5000;

    public static String httpPost(String url, String body) {
        return request(url, body);
    }

    public static String httpGet(String url) {
        return request(url, null);
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.d("HttpUtil2 " + url + " exception:" + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The local address of the current network.
     */
    public static String getLocalIp() {
        return AppContext.getContext() == null ? "" : NetworkInfoUtils.getDtIp(AppContext.getContext());
    }
}
