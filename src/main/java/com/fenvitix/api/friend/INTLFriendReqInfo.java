/*
 * Describes a friend request as a JsonSerializable value. Each public field is tagged with the
 * JSON key it maps to, and int constants give the codes a request type can take. The three
 * constructors pass an empty start, a parsed JSONObject or a string to the base class, and only
 * the string form declares JSONException.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendReqInfo extends JsonSerializable {
    public INTLFriendReqInfo(){
        super();
    }
    public INTLFriendReqInfo(JSONObject json){
        super(json);
    }
    public INTLFriendReqInfo(String tag) throws JSONException {
        super(tag);
    }
    /**
     * The constants are declared out of numeric order; by value they run text 10000, link 10001,
     * image 10002, invite 10003 and video 10004.
     */
    public static final int FRIEND_REQ_TEXT = 10000;
    public static final int FRIEND_REQ_IMAGE = 10002;
    public static final int FRIEND_REQ_VIDEO = 10004;
    public static final int FRIEND_REQ_INVITE = 10003;
    public static final int FRIEND_REQ_LINK = 10001;

    @JsonProp("type")
    public int type_;
    @JsonProp("user")
    public String user_;
    @JsonProp("title")
    public String title_;
    /**
     * The JSON key is the short desc, while the field is named description_.
     */
    @JsonProp("desc")
    public String description_;
    @JsonProp("imagePath")
    public String image_path_;
    @JsonProp("thumbPath")
    public String thumb_path_;
    @JsonProp("mediaPath")
    public String media_path_;
    @JsonProp("link")
    public String link_;
    @JsonProp("extraJson")
    public String extra_json_;
    @Override
    public String toString() {
        return "INTLFriendReqInfo{" +
                "type=" + type_ +
                ", user='" + user_ + '\'' +
                ", title='" + title_ + '\'' +
                ", desc='" + description_ + '\'' +
                ", imagePath='" + image_path_ + '\'' +
                ", thumbPath='" + thumb_path_ + '\'' +
                ", mediaPath='" + media_path_ + '\'' +
                ", link='" + link_ + '\'' +
                ", extraJson='" + extra_json_ + '\'' +
                '}';
    }
}
