package http;

import app.net.core.NetResult;
import app.net.core.ResponseCallback;

public class ResponseListener extends NetResult {
    public String responseText;

    public ResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }
}
