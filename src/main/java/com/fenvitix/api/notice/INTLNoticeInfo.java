/*
 * Represents one notice as a JsonSerializable value: ids, a status, three times, and area, extra
 * and language strings, plus lists of INTLNoticeContent and INTLNoticePictureInfo.
 * INTLNoticeResult holds a list of these, which gives the nesting result, notice, content,
 * picture.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeInfo extends JsonSerializable {
    public INTLNoticeInfo() {
        super();
    }

    public INTLNoticeInfo(JSONObject json) {
        super(json);
    }

    public INTLNoticeInfo(String tag) throws JSONException {
        super(tag);
    }

    @JsonProp("noticeID")
    public int notice_id_;
    @JsonProp("appID")
    public String app_id_;
    @JsonProp("appNoticeID")
    public String app_notice_id_;
    @JsonProp("status")
    public int status_;
    /**
     * The start, end and update times are ints, and this class fixes no unit for them.
     */
    @JsonProp("startTime")
    public int start_time_;
    @JsonProp("endTime")
    public int end_time_;
    @JsonProp("updateTime")
    public int update_time_;
    /**
     * Although its key is areaList, the field is a single String rather than a list.
     */
    @JsonProp("areaList")
    public String area_list_;
    @JsonProp("extraData")
    public String extra_data_;
    @JsonProp("langType")
    public String lang_type_;
    @JsonList("INTLNoticeContent")
    @JsonProp("contentList")
    public ArrayList<INTLNoticeContent> content_list_;
    /**
     * Pictures can belong to the notice itself as well as to each content entry, and both levels
     * use the pictureList key.
     */
    @JsonList("INTLNoticePictureInfo")
    @JsonProp("pictureList")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    /**
     * Prints every field; the nested lists appear through their elements' own toString.
     */
    @Override
    public String toString() {
        return "INTLNoticeInfo{" +
                "notice_id_=" + notice_id_ +
                ", app_id_='" + app_id_ + '\'' +
                ", app_notice_id_='" + app_notice_id_ + '\'' +
                ", status_=" + status_ +
                ", start_time_=" + start_time_ +
                ", end_time_=" + end_time_ +
                ", update_time_=" + update_time_ +
                ", area_list_='" + area_list_ + '\'' +
                ", extra_data_='" + extra_data_ + '\'' +
                ", lang_type_='" + lang_type_ + '\'' +
                ", content_list_=" + content_list_ +
                ", picture_list_=" + picture_list_ +
                '}';
    }
}
