package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {
    @JsonProp("openid")
    public String openid_;
    @JsonProp("channel")
    public String channel_;
    @JsonProp("channelid")
    public int channelid_;
    @JsonProp("channel_info")
    public String channel_info_;
    @JsonProp("first_login")
    public int first_login_;

    public INTLAuthResult(int method_id, int ret_code) {
        super(method_id, ret_code);
    }

    public INTLAuthResult(int method_id, int ret_code, int third_code, String third_msg) {
        super(method_id, ret_code, third_code, third_msg);
    }

    public INTLAuthResult(int method_id, int ret_code, String ret_msg, int third_code, String third_msg) {
        super(method_id, ret_code, ret_msg, third_code, third_msg);
    }

    public INTLAuthResult(JSONObject json) {
        super(json);
    }

    public INTLAuthResult(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return "INTLAuthResult{openid_='" + openid_ + "', channel_='" + channel_ + "', channelid_=" + channelid_ +
                ", first_login_=" + first_login_ + ", " + super.toString() + "}";
    }
}
