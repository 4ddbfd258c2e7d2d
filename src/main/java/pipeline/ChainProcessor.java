package pipeline;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.net.core.HttpRequest;
import app.net.core.RetryInterceptor;
import transport.Interceptor;
import transport.InterceptorChain;
import transport.RawResponse;

public final class ChainProcessor {
    private static final int TIMEOUT_MS = 15000;

    public final Object chain;
    public final HttpRequest request;

    public ChainProcessor(InterceptorChain chain, HttpRequest request) {
        this.chain = chain;
        this.request = request;
    }

    /**
     * Runs the interceptors around one HTTP call. A retried run skips the key-refresh retry, so a
     * server that keeps refusing the key is asked only twice.
     */
    public RawResponse proceed(boolean retried) {
        List<Interceptor> interceptors;
        synchronized (chain) {
            interceptors = new ArrayList<>(((InterceptorChain) chain).interceptors);
        }
        for (Interceptor interceptor : interceptors) {
            RawResponse answer = interceptor.intercept(request, null);
            if (answer != null) {
                answer.request = request;
                return answer;
            }
        }
        RawResponse response = call();
        for (Interceptor interceptor : interceptors) {
            if (retried && interceptor instanceof RetryInterceptor && ((RetryInterceptor) interceptor).retryCount != 0) {
                continue;
            }
            response = interceptor.intercept(request, response);
        }
        return response;
    }

    private RawResponse call() {
        RawResponse response = new RawResponse();
        response.request = request;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                if (request.sslSocketFactory != null) {
                    https.setSSLSocketFactory(request.sslSocketFactory);
                }
                if (request.hostnameVerifier != null) {
                    https.setHostnameVerifier(request.hostnameVerifier);
                }
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> property : request.properties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            // values go as given: callers encode a value that holds '&' or '='
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(param.getKey()).append('=').append(param.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            response.statusCode = connection.getResponseCode();
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStream body = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = body.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    response.body = bytes.toString("UTF-8");
                }
            }
        } catch (Exception e) {
            response.exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
