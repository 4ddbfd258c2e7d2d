package app.net.core;

import transport.RawResponse;

public final class PassThroughInterceptor extends BaseInterceptor {
    @Override
    public final void onProgress(int method, int type, HttpRequest request, RawResponse response) {
        if (request == null) {
            return;
        }
        request.onProgress(method, type, request);
    }

    @Override
    public final void afterRequest(HttpRequest request, RawResponse response) {
    }

    @Override
    public final void beforeRequest(HttpRequest request) {
        request.onBeforeRequest();
    }
}
