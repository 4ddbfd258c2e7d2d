/*
 * Turns a network result into one ICTICallback call. Success passes code 0 with the response text
 * read from the ResponseListener. Failure and stop both pass -1 with an empty message. When the
 * callback is null, the result is dropped.
 */
package com.vallera.oversea.business;

import com.vallera.oversea.newapi.response.ICTICallback;

import app.net.core.NetResult;
import app.net.core.ResponseCallback;

import http.ResponseListener;

public final class ServerInfoCallback implements ResponseCallback {
    /**
     * Set to 0 by queryServerInfo and 1 by queryNewServerInfo.
     */
    public final int mode;
    public final ICTICallback callback;

    public ServerInfoCallback(ICTICallback cb, int i) {
        this.mode = i;
        this.callback = cb;
    }

    @Override // app.net.core.ResponseCallback
    public final void onFailure(NetResult netResult) {
        // A failure passes no detail to the callback, only -1 and empty text.
        if (this.mode != 0) {
            ICTICallback iCTICallback = this.callback;
            if (iCTICallback != null) {
                iCTICallback.callback(-1, "");
                return;
            }
            return;
        }
        ICTICallback iCTICallback2 = this.callback;
        if (iCTICallback2 != null) {
            iCTICallback2.callback(-1, "");
        }
    }

    @Override // app.net.core.ResponseCallback
    public final void onStop(NetResult netResult) {
        // A stopped request is reported exactly like a failure.
        if (this.mode != 0) {
            ICTICallback iCTICallback = this.callback;
            if (iCTICallback != null) {
                iCTICallback.callback(-1, "");
                return;
            }
            return;
        }
        ICTICallback iCTICallback2 = this.callback;
        if (iCTICallback2 != null) {
            iCTICallback2.callback(-1, "");
        }
    }

    @Override // app.net.core.ResponseCallback
    public final void onSuccess(NetResult netResult) {
        if (this.mode != 0) {
            ICTICallback iCTICallback = this.callback;
            if (iCTICallback != null) {
                // Casts the result to ResponseListener to read responseText; a NetResult of any
                // other type would throw ClassCastException.
                iCTICallback.callback(0, ((ResponseListener) netResult).responseText);
                return;
            }
            return;
        }
        ICTICallback iCTICallback2 = this.callback;
        if (iCTICallback2 != null) {
            iCTICallback2.callback(0, ((ResponseListener) netResult).responseText);
        }
    }
}
