/*
 * Represents one piece of notice content as a JsonSerializable value: text fields tagged with
 * their JSON keys and a nested list of INTLNoticePictureInfo entries. INTLNoticeInfo holds a list
 * of these, so each notice can fan out into several content entries, each with a language tag and
 * its own pictures.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeContent extends JsonSerializable {
    public INTLNoticeContent() {
        super();
    }

    public INTLNoticeContent(JSONObject json) {
        super(json);
    }

    public INTLNoticeContent(String tag) throws JSONException {
        super(tag);
    }

    @JsonProp("contentID")
    public int content_id_;
    @JsonProp("title")
    public String title_;
    @JsonProp("content")
    public String content_;
    /**
     * The JSON key is language, while the field is named lang_type_.
     */
    @JsonProp("language")
    public String lang_type_;
    @JsonProp("appContentID")
    public String app_content_id_;
    @JsonProp("updateTime")
    public int update_time_;
    @JsonProp("extraData")
    public String extra_data_;
    /**
     * The element class is given here by its simple name, unlike the java.lang.String form used
     * for string lists.
     */
    @JsonList("INTLNoticePictureInfo")
    @JsonProp("pictureList")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    /**
     * Leaves out app_content_id_, and prints the int fields content_id_ and update_time_ inside
     * quotes.
     */
    @Override
    public String toString() {
        return "INTLNoticeContent{" +
                "contentID='" + content_id_ + '\'' +
                ", title='" + title_ + '\'' +
                ", content='" + content_ + '\'' +
                ", language='" + lang_type_ + '\'' +
                ", updateTime='" + update_time_ + '\'' +
                ", extraData='" + extra_data_ + '\'' +
                ", pictureList='" + picture_list_ + '\'' +
                '}';
    }
}
