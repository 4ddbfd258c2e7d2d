package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendResult extends INTLResult {
    @JsonList("INTLPersonInfo")
    @JsonProp("friend_info_list")
    public ArrayList<INTLPersonInfo> friend_info_list_;

    public INTLFriendResult() {
        super();
    }

    public INTLFriendResult(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return "INTLFriendResult{friend_info_list_=" + friend_info_list_ + ", " + super.toString() + "}";
    }
}
