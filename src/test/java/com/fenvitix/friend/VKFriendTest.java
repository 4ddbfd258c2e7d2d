package com.fenvitix.friend;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.friend.InstagramFriendTest.imageFile;
import static com.fenvitix.friend.InstagramFriendTest.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import j8.g_2;
import j8.m_2;
import k8.a_2;

@RunWith(RobolectricTestRunner.class)
public class VKFriendTest {
    private PluginHost host;
    private final List<String> calls = new ArrayList<>();
    private final List<Map<String, String>> args = new ArrayList<>();
    private String reply;

    @Before
    public void setUp() {
        host = new PluginHost().install("com.vkontakte.android", "8.0");
        PluginHost.set(g_2.class, "token", new a_2("t", 5));
        m_2.responder = (method, a) -> {
            calls.add(method);
            args.add(a);
            return method.equals("photos.getWallUploadServer") ? "not json" : reply;
        };
    }

    @Test
    public void vkFriendList() {
        reply = "{\"response\":{\"items\":[{\"id\":1,\"first_name\":\"A\",\"last_name\":\"B\",\"sex\":1,"
                + "\"country\":{\"title\":\"RU\"},\"city\":{\"title\":\"Msk\"},\"photo_100\":\"http://x\"}]}}";
        new VKFriend("s").queryFriends(params("q", 203, "{\"photoFieldName\":\"photo_100\"}"), 2, 20, false);
        INTLFriendResult r = host.next(202, "q");
        assertEquals(0, r.ret_code_);
        assertEquals(203, r.method_id_);
        INTLPersonInfo p = r.friend_info_list_.get(0);
        assertEquals("1", p.openid_);
        assertEquals("A B", p.user_name_);
        assertEquals(2, p.gender_);
        assertEquals("RU", p.country_);
        assertEquals("Msk", p.city_);
        assertEquals("http://x", p.picture_url_);
        assertEquals("friends.get", calls.get(0));
        Map<String, String> a = args.get(0);
        assertEquals("5", a.get("user_id"));
        assertEquals("20", a.get("count"));
        assertEquals("40", a.get("offset"));
        assertEquals("sex,country,city,photo_100", a.get("fields"));
        host.assertNoMore();
    }

    @Test
    public void vkWallShare() throws Exception {
        reply = "{\"response\":{\"post_id\":9}}";
        VKFriend vk = new VKFriend("s");
        vk.share(params("w", 201, ""), req(10001, "hi", "https://x", "", ""));
        INTLResult r = host.next(201, "w");
        assertEquals(0, r.ret_code_);
        assertEquals("wall.post", calls.get(0));
        assertEquals("hi", args.get(0).get("message"));
        assertEquals("https://x", args.get(0).get("attachments"));
        assertEquals("5.131", args.get(0).get("v"));


        // An upload-server reply that does not parse fails the share once, and nothing is posted.
        calls.clear();
        vk.share(params("i", 201, ""), req(10002, "hi", "", imageFile(host), ""));
        r = host.next(201, "i");
        assertEquals(1100, r.ret_code_);
        assertEquals(201, r.method_id_);
        host.assertNoMore();
        // So does an image that cannot be loaded.
        vk.share(params("m", 201, ""), req(10002, "hi", "", "/nowhere.png", ""));
        assertEquals(1100, host.next(201, "m").ret_code_);
        assertFalse(calls.contains("wall.post"));

        // A wall.post reply without a post id fails the share.
        reply = "{}";
        vk.share(params("n", 201, ""), req(10001, "hi", "https://x", "", ""));
        assertEquals(1100, host.next(201, "n").ret_code_);
        host.assertNoMore();
    }

    @Test
    public void vkRefusals() {
        VKFriend vk = new VKFriend("s");
        m_2.responder = null;
        vk.queryFriends(params("f", 203, ""), 0, 10, false);
        assertEquals(-1, host.next(202, "f").ret_code_);
        vk.share(params("f", 201, ""), req(10000, "hi", "", "", ""));
        assertEquals(1100, host.next(201, "f").ret_code_);
        vk.share(params("v", 201, ""), req(10004, "", "", "", "x"));
        assertEquals(7, host.next(201, "v").ret_code_);
        vk.sendMessage(params("m", 202, ""), req(10000, "hi", "", "", ""));
        INTLResult r = host.next(201, "m");
        assertEquals(202, r.method_id_);
        assertEquals(7, r.ret_code_);

        g_2.u();
        vk.queryFriends(params("q", 203, ""), 0, 10, false);
        assertEquals(10, host.next(202, "q").ret_code_);
        vk.share(params("l", 201, ""), req(10000, "hi", "", "", ""));
        assertEquals(10, host.next(201, "l").ret_code_);
        shadowOf(host.activity.getPackageManager()).removePackage("com.vkontakte.android");
        vk.share(params("n", 201, ""), req(10000, "hi", "", "", ""));
        assertEquals(15, host.next(201, "n").ret_code_);
        host.assertNoMore();
    }
}
