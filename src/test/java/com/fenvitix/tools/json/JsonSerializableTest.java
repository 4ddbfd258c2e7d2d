package com.fenvitix.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.cutout.INTLCutoutResult;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLSysFriendCustomPadInfo;
import com.fenvitix.api.notice.INTLNoticeInfo;
import com.fenvitix.api.notice.INTLNoticeResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonSerializableTest {

    @Test
    public void resultClassesParseNestedListsAndRects() throws Exception {
        INTLNoticeResult notice = new INTLNoticeResult("{\"reqID\":\"r1\",\"method_id\":501,\"ret_code\":0,\"ret_msg\":\"ok\","
                + "\"noticeInfoList\":[{\"noticeID\":5,\"langType\":\"en\",\"contentList\":[{\"contentID\":1,\"language\":\"en\","
                + "\"pictureList\":[{\"url\":\"u\",\"extraData\":\"e\"}]}]}]}");
        assertEquals("r1", notice.seq_id_);
        assertEquals(501, notice.method_id_);
        assertEquals("ok", notice.ret_msg_);
        INTLNoticeInfo info = notice.noticeinfo_list_.get(0);
        assertEquals(5, info.notice_id_);
        assertEquals("en", info.content_list_.get(0).lang_type_);
        assertEquals("u", info.content_list_.get(0).picture_list_.get(0).url_);
        assertEquals("e", info.content_list_.get(0).picture_list_.get(0).extra_data_);
        assertNull(info.picture_list_);

        INTLSysFriendCustomPadInfo pad = new INTLSysFriendCustomPadInfo("{\"rule\":2,\"contains\":[\"a\"],\"match\":[\"b\",\"c\"]}");
        assertEquals(2, pad.rule_);
        assertEquals(Arrays.asList("a"), pad.contains_);
        assertEquals(Arrays.asList("b", "c"), pad.match_);

        INTLCutoutResult cutout = new INTLCutoutResult("{\"hasCutout\":true,\"statusBarHeight\":80,"
                + "\"cutoutRects\":[{\"left\":1,\"top\":2,\"right\":3,\"bottom\":4}],\"safeArea\":{\"left\":0,\"top\":4,\"right\":9,\"bottom\":20}}");
        assertEquals(true, cutout.hasCutout_);
        assertEquals(80, cutout.statusBarHeight_);
        assertEquals(new Rect(1, 2, 3, 4), cutout.cutoutRects_.get(0));
        assertEquals(new Rect(0, 4, 9, 20), cutout.safeArea_);

        INTLFriendResult friends = new INTLFriendResult(new JSONObject("{\"friend_info_list\":[{\"openid\":\"1\",\"gender\":2}]}"));
        assertEquals("1", friends.friend_info_list_.get(0).openid_);
        assertEquals(2, friends.friend_info_list_.get(0).gender_);
    }

    @Test
    public void absentKeysKeepDefaultsAndBadJsonThrows() throws Exception {
        INTLResult result = new INTLResult("{\"ret_code\":\"x\",\"unknown\":1}");
        assertEquals(0, result.ret_code_);
        assertNull(result.ret_msg_);
        assertEquals(100, new INTLCutoutResult().statusBarHeight_);
        assertNull(new INTLCutoutResult().cutoutRects_);
        try {
            new INTLNoticeResult("not json");
            fail("bad json must throw");
        } catch (JSONException expected) {
        }
    }
}
