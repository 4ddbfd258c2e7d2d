/*
 * Builds the friends.get call and turns its reply into INTLPersonInfo records. The constructor
 * fixes paging, name ordering and the field list. parse reads the same extraParam map again, so
 * the photo field that was requested is the one copied into picture_url_.
 */
package com.fenvitix.friend;

import com.fenvitix.api.friend.INTLPersonInfo;
import com.vk.api.sdk.requests.b_2;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class VKFriendsRequest extends b_2<ArrayList<INTLPersonInfo>> {
    private final Map<String, String> extraParam;

    @Override
    public ArrayList<INTLPersonInfo> parse(@NotNull JSONObject jsonObject) {
        // Starts empty, so a reply with no items array yields an empty list rather than null.
        ArrayList<INTLPersonInfo> friendInfoList = new ArrayList<>();

        JSONObject response = jsonObject.optJSONObject("response");
        JSONArray items = response.optJSONArray("items");

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // items.
                JSONObject friendInfo = items.optJSONObject(i);
                if (friendInfo != null) {
                    INTLPersonInfo personInfo = new INTLPersonInfo();
                    personInfo.openid_ = friendInfo.optString("id");
                    // optString returns empty strings for missing names, so a friend with neither
                    // name gets a single space.
                    personInfo.user_name_ = friendInfo.optString("first_name") + " " + friendInfo.optString("last_name");

                    int intlFormatGender;
                    int vkRawGender = friendInfo.optInt("sex");
                    // VK's sex values 1 and 2 are swapped for the INTL gender field
                    if (vkRawGender == 1) {
                        intlFormatGender = 2;
                    } else if (vkRawGender == 2) {
                        intlFormatGender = 1;
                    } else {
                        // Any value other than 1 or 2, such as 0, passes through unchanged.
                        intlFormatGender = vkRawGender;
                    }
                    personInfo.gender_ = intlFormatGender;

                    if (friendInfo.optJSONObject("country") != null) {
                        personInfo.country_ = friendInfo.optJSONObject("country").optString("title");
                    } else {
                        personInfo.country_ = "";
                    }

                    if (friendInfo.optJSONObject("city") != null) {
                        personInfo.city_ = friendInfo.optJSONObject("city").optString("title");
                    } else {
                        personInfo.city_ = "";
                    }

                    // None of these fields is among those requested, so each is set to an empty
                    // string.
                    personInfo.province_ = "";
                    personInfo.language_ = "";
                    personInfo.extra_json_ = "";

                    // picture_url_ is filled only when a photo field was requested. It is read
                    // from the reply key named by that same value.
                    if (this.extraParam.get("photo") != null)
                        personInfo.picture_url_ = friendInfo.optString(this.extraParam.get("photo"));

                    friendInfoList.add(personInfo);
                }
            }
        }

        return friendInfoList;
    }

    public VKFriendsRequest(int userId, int count, int offset, Map<String, String> extraParam) {
        super("friends.get", null);
        this.extraParam = extraParam;

        // A userId of 0 leaves user_id out of the call.
        if (userId != 0) {
            addParam("user_id", userId);
        }
        addParam("count", count);
        addParam("offset", offset);
        addParam("order", "name");

        // With a photo field such as photo_200, the field list sent is sex,country,city,photo_200.
        String fields = "sex,country,city";
        if (this.extraParam.get("photo") != null) {
            fields += "," + this.extraParam.get("photo");
        }
        addParam("fields", fields);
    }

}
