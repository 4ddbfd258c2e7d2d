package com.fenvitix.api;

import com.fenvitix.tools.IT;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result every plug-in call ends with. Fields have no initialisers: the JSON constructors fill
 * them in the superclass constructor.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp("method_id")
    public int method_id_;
    @JsonProp("ret_code")
    public int ret_code_;
    @JsonProp("ret_msg")
    public String ret_msg_;
    @JsonProp("third_code")
    public int third_code_;
    @JsonProp("third_msg")
    public String third_msg_;
    @JsonProp("extra_json")
    public String extra_json_;

    public INTLResult() {
        this(0, 0);
    }

    public INTLResult(int method_id) {
        this(method_id, 0);
    }

    public INTLResult(int method_id, int ret_code) {
        this(method_id, ret_code, IT.getRetMsg(ret_code));
    }

    public INTLResult(int method_id, int ret_code, String ret_msg) {
        this(method_id, ret_code, ret_msg, 0, "");
    }

    public INTLResult(int method_id, int ret_code, int third_code, String third_msg) {
        this(method_id, ret_code, IT.getRetMsg(ret_code), third_code, third_msg);
    }

    public INTLResult(int method_id, int ret_code, String ret_msg, int third_code, String third_msg) {
        super();
        method_id_ = method_id;
        ret_code_ = ret_code;
        ret_msg_ = ret_msg;
        third_code_ = third_code;
        third_msg_ = third_msg;
        extra_json_ = "";
    }

    public INTLResult(JSONObject json) {
        super(json);
    }

    public INTLResult(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return "INTLResult{" +
                "method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
