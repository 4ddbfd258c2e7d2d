package app.net.core;

import transport.Interceptor;
import transport.RawResponse;

public abstract class BaseInterceptor implements Interceptor {
    public abstract void beforeRequest(HttpRequest request);

    public abstract void afterRequest(HttpRequest request, RawResponse response);

    public void onProgress(int method, int type, HttpRequest request, RawResponse response) {
    }

    @Override
    public RawResponse intercept(HttpRequest request, RawResponse response) {
        if (response == null) {
            beforeRequest(request);
            return null;
        }
        int length = response.body == null ? 0 : response.body.length();
        onProgress(length, length, request, response);
        afterRequest(request, response);
        return response;
    }
}
