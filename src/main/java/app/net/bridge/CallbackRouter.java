package app.net.bridge;

import app.net.core.NetClient;
import app.net.core.NetResult;
import app.net.core.ResponseCallback;

/**
 * Logs each result on the {@link NetClient} and forwards it to the delegate
 * {@link ResponseCallback}.
 */
public final class CallbackRouter implements ResponseCallback {

    // Variant chosen by the creator; every variant logs and forwards the same way
    public final int mode;
    public final ResponseCallback delegate;
    public final NetClient client;

    /**
     * delegate may be null, which turns this into a log-only callback; mode is stored but never
     * read here.
     */
    public CallbackRouter(NetClient client, ResponseCallback delegate, int mode) {
        this.mode = mode;
        this.client = client;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(NetResult rebuild) {
        // Logged before the null check, so each result is recorded even when delegate is null or
        // throws.
        NetClient.logResult(client, rebuild, "Succ");
        if (delegate != null) {
            delegate.onSuccess(rebuild);
        }
    }

    @Override
    public final void onFailure(NetResult rebuild) {
        NetClient.logResult(client, rebuild, "Fail");
        if (delegate != null) {
            delegate.onFailure(rebuild);
        }
    }

    @Override
    public final void onStop(NetResult rebuild) {
        NetClient.logResult(client, rebuild, "Stop");
        if (delegate != null) {
            delegate.onStop(rebuild);
        }
    }
}
