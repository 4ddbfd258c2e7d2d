/*
 * Holds the outcome of a cutout query: whether the screen has a cutout and whether it is hidden,
 * screen width and height, the cutout rectangles, the safe area and the status bar height, each
 * tied to a JSON key through @JsonProp. Every constructor delegates to INTLResult, and only the
 * no-argument one assigns defaults to these fields.
 */
package com.fenvitix.api.cutout;

import android.graphics.Rect;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取cutout信息的结果
 * @see INTLResult
 */
public class INTLCutoutResult extends INTLResult {

    @JsonProp("hasCutout")
    public boolean hasCutout_;
    @JsonProp("isCutoutHidden")
    public boolean isCutoutHidden_;
    @JsonProp("screenHeight")
    public int screenHeight_;
    @JsonProp("screenWidth")
    public int screenWidth_;
    @JsonProp("cutoutRects")
    @JsonList("Rect")
    public ArrayList<Rect> cutoutRects_;
    @JsonProp("safeArea")
    public Rect safeArea_;
    @JsonProp("statusBarHeight")
    public int statusBarHeight_;

    public INTLCutoutResult() {
        super();
        hasCutout_ = false;
        isCutoutHidden_ = false;
        screenHeight_ = 0;
        screenWidth_ = 0;
        cutoutRects_ = null;
        safeArea_ = null;
        // The default status bar height is 100, not 0 like the screen sizes above.
        statusBarHeight_ = 100;
    }

    /**
     * Assigns none of this class's own fields, so they keep Java defaults and statusBarHeight_
     * does not get the 100 default.
     */
    public INTLCutoutResult(int method_id, int ret_code) {
        super(method_id, ret_code);
    }

    public INTLCutoutResult(String json) throws JSONException {
        super(json);
    }

    public INTLCutoutResult(JSONObject json) {
        super(json);
    }

    @Override
    public String toString() {
        return "Rect{" +
                "hasCutout_='" + hasCutout_ +'\''+
                ", isCutoutHidden_='" + isCutoutHidden_ +'\''+
                ", screenHeight_='" + screenHeight_ +'\''+
                ", screenWidth_='" + screenWidth_ +'\''+
                ", safeArea_='" + safeArea_ +'\''+
                ", cutoutRects_=" + cutoutRects_ +
                ", statusBarHeight_" + statusBarHeight_ +
                ", method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
