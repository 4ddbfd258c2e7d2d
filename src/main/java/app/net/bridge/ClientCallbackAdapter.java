/*
 * Turns network results into ICTINetCallBack calls, first logging each event on the NetClient
 * under a tag chosen by mode. A success with code 0 and the expected response class becomes a JSON
 * string passed to CentauriNetFinish. Other successes and all failures go to CentauriNetError, and
 * stops go to CentauriNetStop. A null callback still gets the logging.
 */
package app.net.bridge;

import com.vallera.oversea.api.ICTINetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.core.NetClient;
import app.net.core.NetResult;
import app.net.core.ResponseCallback;
import response.JsonResultResponse;
import response.ProductResponse;

/**
 * Translates ResponseCallback events into ICTINetCallBack calls.
 */
public final class ClientCallbackAdapter implements ResponseCallback {
    // 0 reports under the plain tags with requestId; any other value under the "net" tags
    public final int mode;
    public final ICTINetCallBack callback;
    /**
     * In mode 0 this is the first argument of every callback call; in the non-zero mode, failures
     * and stops use the result's NetExtra errMsg in its place.
     */
    public final String requestId;
    public final NetClient client;

    public ClientCallbackAdapter(NetClient client, ICTINetCallBack callback, String requestId, int mode) {
        this.mode = mode;
        this.client = client;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        int resultCode;
        // The two branches differ only in the log tag and the class a success must have:
        // JsonResultResponse in the non-zero mode, ProductResponse in mode 0.
        if (mode != 0) {
            NetClient.logResult(client, netResult, "netSucc");
            resultCode = netResult.code;
            if (0 == resultCode && netResult instanceof JsonResultResponse) {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("err_code", "0");
                    // If the stored json text fails to parse, the exception is printed and the
                    // reply is still sent without msg, as {"ret":0,"err_code":"0"}; json {"a":1}
                    // instead gives {"ret":0,"err_code":"0","msg":{"a":1}}.
                    JSONObject jsonObject = new JSONObject(((JsonResultResponse) netResult).json);
                    response.put("msg", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.CentauriNetFinish(requestId, response.toString());
                }
                // Returning here keeps a finished success from also reaching the error report
                // below.
                return;
            }
        } else {
            NetClient.logResult(client, netResult, "Succ");
            resultCode = netResult.code;
            if (0 == resultCode && netResult instanceof ProductResponse) {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("err_code", "0");
                    JSONObject jsonObject = new JSONObject(((ProductResponse) netResult).json);
                    response.put("msg", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.CentauriNetFinish(requestId, response.toString());
                }
                return;
            }
        }
        // This is reached for a non-zero code, or for code 0 with a result of the wrong class, and
        // it reports that result's own code and message.
        if (callback != null) {
            callback.CentauriNetError(requestId, resultCode, netResult.message);
        }
    }

    @Override
    public final void onFailure(NetResult netResult) {
        if (mode != 0) {
            NetClient.logResult(client, netResult, "netFail");
            if (callback != null) {
                // extra must be a NetExtra here, or the cast throws ClassCastException.
                callback.CentauriNetError(((NetExtra) netResult.extra).errMsg, netResult.code, netResult.message);
            }
        } else {
            NetClient.logResult(client, netResult, "Fail");
            if (callback != null) {
                callback.CentauriNetError(requestId, netResult.code, netResult.message);
            }
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        if (mode != 0) {
            NetClient.logResult(client, netResult, "netStop");
            if (callback != null) {
                // The same NetExtra cast applies as in onFailure, and errMsg is the only value
                // passed.
                callback.CentauriNetStop(((NetExtra) netResult.extra).errMsg);
            }
        } else {
            NetClient.logResult(client, netResult, "Stop");
            if (callback != null) {
                callback.CentauriNetStop(requestId);
            }
        }
    }
}
