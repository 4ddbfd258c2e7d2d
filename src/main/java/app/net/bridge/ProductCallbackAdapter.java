package app.net.bridge;

import com.vallera.oversea.newapi.response.GetProductCallback;

import app.net.core.NetClient;
import app.net.core.NetResult;
import app.net.core.ResponseCallback;

/**
 * Adapter that logs {@link ResponseCallback} events on the client and forwards
 * them to a {@link GetProductCallback}.
 */
public final class ProductCallbackAdapter implements ResponseCallback {

    // Variant chosen by the creator; every variant logs and forwards the same way
    public final int mode;
    public final GetProductCallback callback;
    public final NetClient client;

    /**
     * callback may be null, making this a log-only adapter; the tags Succ, Fail and Stop match
     * CallbackRouter's.
     */
    public ProductCallbackAdapter(NetClient client, GetProductCallback callback, int mode) {
        this.mode = mode;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        // Logging comes first, so every event reaches the client log even with no callback
        // attached.
        NetClient.logResult(client, netResult, "Succ");
        if (callback != null) {
            callback.onSuccess(netResult);
        }
    }

    @Override
    public final void onFailure(NetResult netResult) {
        NetClient.logResult(client, netResult, "Fail");
        if (callback != null) {
            callback.onFailure(netResult);
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        NetClient.logResult(client, netResult, "Stop");
        if (callback != null) {
            callback.onStop(netResult);
        }
    }
}
