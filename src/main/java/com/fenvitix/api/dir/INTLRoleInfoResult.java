/*
 * Carries a role info result on top of INTLResult: a tree id and a role info string, both public
 * fields without JSON key annotations, with a debug string that quotes role_info_.
 */
package com.fenvitix.api.dir;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLRoleInfoResult extends INTLResult {
    public INTLRoleInfoResult(){
        super();
    }
    public INTLRoleInfoResult(JSONObject json) {
        super(json);
    }
    public INTLRoleInfoResult(String tag) throws JSONException {
        super(tag);
    }
    public int tree_id_;
    public String role_info_;
    @Override
    public String toString() {
        return "INTLRoleInfoResult{" +
                "tree_id_=" + tree_id_ +
                ", role_info_='" + role_info_ + '\'' +
                '}';
    }
}
