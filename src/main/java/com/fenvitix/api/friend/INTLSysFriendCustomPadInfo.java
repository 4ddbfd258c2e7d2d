/*
 * Describes a custom friend pad filter as a JsonSerializable value: a rule code plus two string
 * lists, each field tagged with its JSON key.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLSysFriendCustomPadInfo  extends JsonSerializable {
    public INTLSysFriendCustomPadInfo(){
        super();
    }
    public INTLSysFriendCustomPadInfo(JSONObject json) {
        super(json);
    }
    public INTLSysFriendCustomPadInfo(String tag) throws JSONException {
        super(tag);
    }
    public static final int FRIEND_RULE_NONE = 0;
    public static final int FRIEND_RULE_EXCLUDE = 1;
    public static final int FRIEND_RULE_INCLUDE = 2;

    @JsonProp("rule")
    public int rule_;
    /**
     * The JsonList value names the list's element class by its fully qualified name, here
     * java.lang.String for both lists.
     */
    @JsonList("java.lang.String")
    @JsonProp("contains")
    public List<String> contains_;
    @JsonList("java.lang.String")
    @JsonProp("match")
    public List<String> match_;

    /**
     * Each list is printed through its own toString inside single quotes, so a null list shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "INTLSysFriendCustomPadInfo{" +
                "rule=" + rule_ +
                ", contains_='" + contains_ + '\'' +
                ", match_='" + match_ + '\'' +
                '}';
    }
}
