/*
 * Holds a person's profile as a JsonSerializable value, with each public field tagged with the
 * JSON key it maps to; every key equals its field name without the trailing underscore.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPersonInfo extends JsonSerializable {
    public INTLPersonInfo(){
        super();
    }
    public INTLPersonInfo(JSONObject json) {
        super(json);
    }
    public INTLPersonInfo(String tag) throws JSONException {
        super(tag);
    }

    @JsonProp("openid")
    public String openid_;
    @JsonProp("user_name")
    public String user_name_;
    /**
     * An int with no named codes in this class; until a value is set it holds Java's default 0.
     */
    @JsonProp("gender")
    public int gender_;
    @JsonProp("picture_url")
    public String picture_url_;
    @JsonProp("country")
    public String country_;
    @JsonProp("province")
    public String province_;
    @JsonProp("city")
    public String city_;
    @JsonProp("language")
    public String language_;
    @JsonProp("extra_json")
    public String extra_json_;
    /**
     * Prints every field with camelCase labels except extra_json_, which keeps its field name;
     * strings are wrapped in single quotes, so a null one shows as 'null'.
     */
    @Override
    public String toString() {
        return "INTLPersonInfo{" +
                "openid='" + openid_ + '\'' +
                ", userName='" + user_name_ + '\'' +
                ", gender=" + gender_ +
                ", pictureUrl='" + picture_url_ + '\'' +
                ", country='" + country_ + '\'' +
                ", province='" + province_ + '\'' +
                ", city='" + city_ + '\'' +
                ", language='" + language_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
