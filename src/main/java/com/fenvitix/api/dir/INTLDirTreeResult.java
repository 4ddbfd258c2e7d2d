/*
 * Carries a directory tree result on top of INTLResult as public fields with no JSON key
 * annotations: a tree id, a node id, an expiry value and two info strings.
 */
package com.fenvitix.api.dir;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLDirTreeResult extends INTLResult {
    public INTLDirTreeResult(){
        super();
    }
    public INTLDirTreeResult(JSONObject json) {
        super(json);
    }
    public INTLDirTreeResult(String tag) throws JSONException {
        super(tag);
    }

    public int tree_id_;
    public int node_id_;
    public int expire_time_;
    public String tree_info_;
    public String role_info_;
    /**
     * Prints three of the five fields; expire_time_ and role_info_ are left out of the output.
     */
    @Override
    public String toString() {
        return "INTLDirTreeResult{" +
                "tree_id_=" + tree_id_ +
                ", node_id_=" + node_id_ +
                ", tree_info_=" + tree_info_  +
                '}';
    }
}
