/*
 * Carries a passkey operation result on top of INTLResult: a response JSON string and a session
 * id, each tagged with its JSON key.
 */
package com.fenvitix.api.passkey;

import androidx.annotation.NonNull;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPassKeyResult extends INTLResult {
    public INTLPassKeyResult() {
        super();
    }
    public INTLPassKeyResult(JSONObject json) {
        super(json);
    }
    public INTLPassKeyResult(String tag) throws JSONException {
        super(tag);
    }
    @JsonProp("response_json")
    public String response_json_;

    @JsonProp("session_id")
    public String session_id_;
    /**
     * Appends both fields to the base class string and ends with the literal '}.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString() + ", response_json_ = " + response_json_ + ", session_id_ = " + session_id_ + "'}";
    }
}
