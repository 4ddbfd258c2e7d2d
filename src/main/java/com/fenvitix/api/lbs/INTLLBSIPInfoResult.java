/*
 * Carries an IP-based location lookup result on top of INTLResult, with region, alpha2 and
 * timestamp fields, each tagged with the JSON key it maps to.
 */
package com.fenvitix.api.lbs;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLLBSIPInfoResult extends INTLResult {
    public INTLLBSIPInfoResult(){
        super();
    }
    public INTLLBSIPInfoResult(JSONObject json) {
        super(json);
    }
    public INTLLBSIPInfoResult(String tag) throws JSONException {
        super(tag);
    }

    @JsonProp("region")
    public String region_;
    @JsonProp("alpha2")
    public String alpha2_;
    /**
     * Stored as an int rather than a long, so any value it holds fits in 32 signed bits.
     */
    @JsonProp("timestamp")
    public int timestamp_;

    @Override
    public String toString() {
        return "INTLLBSIPInfoResult{" +
                "region='" + region_ + '\'' +
                ", alpha2='" + alpha2_ + '\'' +
                ", timestamp=" + timestamp_ +
                '}';
    }
}
