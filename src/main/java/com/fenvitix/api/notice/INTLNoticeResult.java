/*
 * Wraps a notice query result on top of INTLResult: a request id and a list of INTLNoticeInfo
 * notices, each tagged with its JSON key.
 */
package com.fenvitix.api.notice;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeResult extends INTLResult {
    public INTLNoticeResult() {
        super();
    }

    /**
     * Builds a result from a return code alone, passing a fixed 1 and an empty string for the
     * other two INTLResult constructor arguments.
     */
    public INTLNoticeResult(int ret_code) {
        super(ret_code, 1, "");
    }

    public INTLNoticeResult(JSONObject json) {
        super(json);
    }

    public INTLNoticeResult(String tag) throws JSONException {
        super(tag);
    }


    /**
     * The JSON key is reqID, while the field is named seq_id_.
     */
    @JsonProp("reqID")
    public String seq_id_;
    @JsonList("INTLNoticeInfo")
    @JsonProp("noticeInfoList")
    public ArrayList<INTLNoticeInfo> noticeinfo_list_;

    @Override
    public String toString() {
        return "INTLNoticeResult{" +
                "reqID=" + seq_id_ +
                ", noticeInfoList=" + noticeinfo_list_ +
                '}';
    }
}
