/*
 * Implements the friend interface for VK by passing requests to g_2.e with an i_2 callback.
 * queryFriends sends one VKFriendsRequest for a page of friends, and share sends a VKShareRequest
 * that posts text, a link or an image. Each outcome, including early refusals, goes to
 * IT.onPluginRetCallback under the caller's seq_id_. Friend queries use callback id 202, and share
 * and message calls use 201. sendMessage is refused in every case with code 7.
 */
package com.fenvitix.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import j8.g_2;
import j8.i_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKFriend implements FriendInterface {
    private final String VK_FRIEND_REPORT_TYPE = "VKFriend";

    /**
     * Passes the user id to VKUtil.initialize when the instance is created, before any query or
     * share can run on it.
     */
    public VKFriend(String userId) {
        INTLLog.i("[ " + userId + "] " + " Line Friend initialize start ");
        VKUtil.initialize(userId);
    }

    /**
     * Returns false for every method id, whatever the params hold.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int methodId) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    /**
     * Answers once. The answer comes at once when g_2.s() is false, or otherwise from the i_2
     * callback after the request ends. The offset is page_index * page_size, so page 2 with a page
     * size of 20 asks for count 20 at offset 40.
     */
    @Override
    public void queryFriends(INTLBaseParams in_baseParams, int page_index, int page_size, boolean must_install) {
        INTLLog.i("[" + in_baseParams.seq_id_ + "] vk queryFriends start");

        // When g_2.s() is false, no request is sent. The caller gets code 10 with method id 203
        // under callback 202, and the method returns.
        if (!g_2.s()) {
            INTLLog.i("[ " + in_baseParams.seq_id_+ " ] vk queryFriends need login");

            INTLResult intlResult = new INTLFriendResult();
            intlResult.ret_code_ = 10;
            intlResult.ret_msg_ = IT.getRetMsg(10);
            intlResult.method_id_ = 203;
            INTLResult finalIntlResult = intlResult;
            IT.onPluginRetCallback(202, finalIntlResult, in_baseParams.seq_id_);
            return;
        }

        // Carries optional options into VKFriendsRequest. Only the key photo is ever set, and only
        // when photoFieldName is a non-empty string.
        Map<String, String> extraParam = new HashMap<String, String>();

        try {
            JSONObject extra_json = new JSONObject(in_baseParams.extra_json_);

            if (extra_json.optString("photoFieldName").length() > 0) {
                extraParam.put("photo", extra_json.optString("photoFieldName"));
            }

        } catch (JSONException e) {
            // A malformed extra_json_ is only logged. The query still goes out, just without the
            // photo field.
            INTLLog.e("[" + in_baseParams.seq_id_ + "] vk queryFriends parse extraJson error : " + e.getMessage());
        }

        // The first argument comes from g_2.p(), and as VKFriendsRequest shows, a value of 0 there
        // leaves user_id out of the call.
        g_2.e(new VKFriendsRequest(
                g_2.p(),
                page_size,
                page_index * page_size,
                extraParam
        ), new i_2() {

            @Override
            public void success(Object o) {
                // Forwards to the typed overload below. The cast matches the ArrayList that
                // VKFriendsRequest.parse returns.
                success((ArrayList<INTLPersonInfo>) o);
            }

            public void success(ArrayList<INTLPersonInfo> friend_info_list_) {
                INTLLog.i("[" + in_baseParams.seq_id_ + "] vk queryFriends finish");
                // A successful query carries the parsed list, which may be empty, with code 0 and
                // method id 203.
                INTLFriendResult finalResult = new INTLFriendResult();
                finalResult.friend_info_list_ = friend_info_list_;
                finalResult.ret_code_ = 0;
                finalResult.ret_msg_ = IT.getRetMsg(0);
                finalResult.method_id_ = 203;
                IT.onPluginRetCallback(202, finalResult, in_baseParams.seq_id_);
            }

            @Override
            public void fail(@NotNull Exception e) {
                // Any failure is reported as code -1, and the exception's message is not passed
                // on.
                INTLLog.i("[" + in_baseParams.seq_id_ + "] vk queryFriends error");
                INTLResult finalResult = new INTLFriendResult();
                finalResult.ret_code_ = -1;
                finalResult.ret_msg_ = IT.getRetMsg(-1);
                finalResult.method_id_ = 203;
                IT.onPluginRetCallback(202, finalResult, in_baseParams.seq_id_);
            }
        });
    }

    @Override
    public void sendMessage(INTLBaseParams in_baseParams, INTLFriendReqInfo reqInfo) {
        // Refuses every message type with code 7 under callback 201, no matter what reqInfo holds.
        INTLLog.w("[ " + in_baseParams.seq_id_ + " ] no support for vk share type : " + reqInfo.type_);

        INTLResult finalResult = new INTLResult(
                202,
                7
        );
        IT.onPluginRetCallback(201, finalResult, in_baseParams.seq_id_);
    }

    @Override
    public void share(INTLBaseParams in_baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + in_baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        // The installed-app check comes before the g_2.s() check, so a missing VK app reports code
        // 15 even when g_2.s() would also be false.
        if (!IT.isAppInstalledNative("com.vkontakte.android")) {
            IT.onPluginRetCallback(201, new INTLResult(
                    in_baseParams.method_id_,
                    15,
                    -1,
                    ""), in_baseParams.seq_id_);

            INTLLog.w("[ " + in_baseParams.seq_id_ + " ] vk share failed, need vk app installed");
            return;
        }

        if (!g_2.s()) {
            INTLLog.i("[ " + in_baseParams.seq_id_ + " ] vk share need login");

            INTLResult intlResult = new INTLFriendResult();
            intlResult.ret_code_ = 10;
            intlResult.ret_msg_ = IT.getRetMsg(10);
            intlResult.method_id_ = 201;
            INTLResult finalIntlResult = intlResult;
            IT.onPluginRetCallback(201, finalIntlResult, in_baseParams.seq_id_);
            return;
        }

        // Types 10000, 10001 and 10002 share one path because VKShareRequest decides what to post
        // from which fields are filled. Any other type is refused with code 7.
        switch (reqInfo.type_) {
            case 10000:
            case 10001:
            case 10002:
                sendTextLinkOrImage(in_baseParams.method_id_, reqInfo, in_baseParams.seq_id_);
                break;
            default:
                INTLLog.w("[" + in_baseParams.seq_id_ + "] ," + "no support for vk share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201,
                        new INTLResult(
                                201,
                                7
                        ),
                        in_baseParams.seq_id_);
        }
    }

    /**
     * Builds one VKShareRequest and reports its outcome once under callback 201 with the caller's
     * method id. An empty image_path_ or link_ becomes null, so VKShareRequest skips the bitmap
     * query or the link attachment. description_ is passed unchanged as the post message.
     */
    private void sendTextLinkOrImage(int methodId, final INTLFriendReqInfo reqInfo, final String seqID) {
        INTLLog.i("[" + seqID + "] with args methodID : " + methodId + ", reqInfo : " + reqInfo);

        String text = reqInfo.description_;
        String url = null;
        String imagePath = null;
        if (reqInfo.image_path_.length() > 0) imagePath = reqInfo.image_path_;
        if (reqInfo.link_.length() > 0) url = reqInfo.link_;

        final int finalMethodId = methodId;
        g_2.e(new VKShareRequest(seqID, text, imagePath, url), new i_2() {

            @Override
            public void success(Object o) {
                // The integer from VKShareRequest is not inspected, so reaching success is enough
                // for code 0.
                success((Integer) o);
            }

            public void success(Integer integer) {
                INTLLog.i("[" + seqID + "] vk share finish");

                INTLResult intlResult = new INTLFriendResult();
                intlResult.ret_code_ = 0;
                intlResult.ret_msg_ = IT.getRetMsg(0);
                intlResult.method_id_ = finalMethodId;
                INTLResult finalIntlResult = intlResult;
                IT.onPluginRetCallback(201, finalIntlResult, seqID);
            }

            @Override
            public void fail(@NotNull Exception e) {
                // Share failures map to code 1100. These include a missing bitmap and a reply that
                // could not be parsed.
                INTLLog.i("[" + seqID + "] vk share error : " + e.getMessage());

                INTLResult intlResult = new INTLFriendResult();
                intlResult.ret_code_ = 1100;
                intlResult.ret_msg_ = IT.getRetMsg(1100);
                intlResult.method_id_ = finalMethodId;
                INTLResult finalIntlResult = intlResult;
                IT.onPluginRetCallback(201, finalIntlResult, seqID);
            }
        });

    }
}
