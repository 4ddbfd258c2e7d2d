package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLAchievementResult extends INTLResult {
    @JsonProp("platform")
    public String platform_;
    @JsonProp("seq_id")
    public String seq_id_;

    public INTLAchievementResult() {
        super();
    }

    @Override
    public String toString() {
        return "INTLAchievementResult{platform_='" + platform_ + "', seq_id_='" + seq_id_ + "', " + super.toString() + "}";
    }
}
