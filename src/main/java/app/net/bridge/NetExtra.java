package app.net.bridge;

import app.net.core.HttpRequest;

public class NetExtra extends HttpRequest {
    public String errMsg = "";

    // the refused key pair is dropped before the request runs again
    public void resetForRetry() {
        appKey = null;
        appSecret = null;
    }
}
