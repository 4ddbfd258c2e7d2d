package app.net.core;

public interface ResponseCallback {
    void onSuccess(NetResult response);
    void onFailure(NetResult response);
    void onStop(NetResult response);
}
