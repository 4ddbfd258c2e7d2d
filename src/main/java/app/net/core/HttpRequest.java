package app.net.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {
    public String url = "";
    public final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> properties = new HashMap<>();
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;
    public String appKey;
    public String appSecret;

    public boolean isHttps() {
        return url != null && url.startsWith("https");
    }

    public boolean isCustomCertEnabled() {
        return false;
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public void resetProperty(String key, String value) {
        properties.remove(key, value);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void onProgress(int method, int type, HttpRequest request) {
    }

    public void onBeforeRequest() {
    }
}
