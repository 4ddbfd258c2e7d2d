package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A plug-in's sign-in answer: plugin_data_ is the JSON the core exchanges with its backend.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;
    @JsonProp("channelid")
    public int channelid_;
    @JsonProp("plugin_data")
    public String plugin_data_;

    public INTLAuthPluginResult(int method_id) {
        super(method_id);
    }

    @Override
    public String toString() {
        return "INTLAuthPluginResult{channel_='" + channel_ + "', channelid_=" + channelid_ +
                ", plugin_data_='" + plugin_data_ + "', " + super.toString() + "}";
    }
}
