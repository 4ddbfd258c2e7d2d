package com.fenvitix.api.analytics;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLAdjustAttrsChangedResult extends INTLResult {
    @JsonProp("adjust_attribution")
    public String adjust_attribution_;

    public INTLAdjustAttrsChangedResult() {
        super();
    }

    @Override
    public String toString() {
        return "INTLAdjustAttrsChangedResult{adjust_attribution_='" + adjust_attribution_ + "', " + super.toString() + "}";
    }
}
