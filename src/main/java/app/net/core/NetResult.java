package app.net.core;

public class NetResult {
    public int code = -1;
    public String message = "";
    // the request this result answers (a NetExtra)
    public Object extra;
    public ResponseCallback callback;
}
