package transport;

import app.net.core.HttpRequest;

public interface Interceptor {
    /**
     * Called with a null response before the HTTP call (a non-null return answers instead of the
     * server) and with the server's response after it (the return replaces it).
     */
    RawResponse intercept(HttpRequest request, RawResponse response);
}
