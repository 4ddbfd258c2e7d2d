package transport;

import app.net.core.HttpRequest;

public final class RawResponse {
    public Throwable exception;
    public int statusCode;
    public String body;
    public HttpRequest request;
    // set on an answer an interceptor made instead of the server
    public boolean intercepted;

    public boolean isSuccess() {
        return intercepted || (exception == null && statusCode == 200 && body != null && !body.isEmpty());
    }
}
