/*
 * Describes one notice picture as a JsonSerializable value with url, hash, redirect url and extra
 * data strings, each tagged with its JSON key; both INTLNoticeInfo and INTLNoticeContent hold
 * lists of these.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticePictureInfo extends JsonSerializable {
    public INTLNoticePictureInfo() {
        super();
    }

    public INTLNoticePictureInfo(JSONObject json) {
        super(json);
    }

    public INTLNoticePictureInfo(String tag) throws JSONException {
        super(tag);
    }

    @JsonProp("url")
    public String url_;
    @JsonProp("hash")
    public String hash_;
    /**
     * Key styles are mixed here, snake_case redirect_url beside camelCase extraData, so each key
     * must match exactly as written.
     */
    @JsonProp("redirect_url")
    public String redirect_url_;
    @JsonProp("extraData")
    public String extra_data_;

    @Override
    public String toString() {
        return "INTLNoticePictureInfo{" +
                "url_='" + url_ + '\'' +
                ", hash_='" + hash_ + '\'' +
                ", redirect_url_='" + redirect_url_ + '\'' +
                ", extra_data_='" + extra_data_ + '\'' +
                '}';
    }
}
