package com.fenvitix.friend;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstagramFriendTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().install("com.instagram.android", "300.0");
    }

    static String imageFile(PluginHost host) throws Exception {
        File f = new File(host.activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static INTLFriendReqInfo req(int type, String desc, String link, String image, String media) {
        INTLFriendReqInfo info = new INTLFriendReqInfo();
        info.type_ = type;
        info.description_ = desc;
        info.link_ = link;
        info.image_path_ = image;
        info.media_path_ = media;
        return info;
    }

    private int answer(String seq) {
        INTLResult r = host.next(201, seq);
        assertEquals(301, r.method_id_);
        return r.ret_code_;
    }

    @Test
    public void instagramShareAndSend() throws Exception {
        InstagramFriend instagram = new InstagramFriend("s");
        instagram.share(params("i", 301, ""), req(10002, "", "", imageFile(host), ""));
        assertEquals(0, answer("i"));
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrivel.game.instagram.provider", uri.getAuthority());

        File video = new File(host.activity.getCacheDir(), "clip.mp4");
        new FileOutputStream(video).close();
        instagram.share(params("v", 301, ""), req(10004, "", "", "", video.getPath()));
        assertEquals(0, answer("v"));
        uri = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().contains("instagram_share/video"));

        instagram.sendMessage(params("m", 301, ""), req(10001, "", "https://x", "", ""));
        assertEquals(0, answer("m"));
        sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("text/plain", sent.getType());
        assertEquals("https://x", sent.getStringExtra(Intent.EXTRA_TEXT));
        host.assertNoMore();
    }

    @Test
    public void instagramRefusals() {
        InstagramFriend instagram = new InstagramFriend("s");
        instagram.share(params("v", 301, ""), req(10004, "", "", "", "/nowhere.mp4"));
        assertEquals(7, answer("v"));
        instagram.share(params("t", 301, ""), req(10000, "hi", "", "", ""));
        assertEquals(7, answer("t"));
        instagram.sendMessage(params("t", 301, ""), req(10002, "", "", "", ""));
        assertEquals(7, answer("t"));

        instagram.queryFriends(params("q", 301, ""), 0, 10, false);
        INTLFriendResult q = host.next(202, "q");
        assertEquals(7, q.ret_code_);

        shadowOf(host.activity.getPackageManager()).removePackage("com.instagram.android");
        instagram.share(params("n", 301, ""), req(10002, "", "", "x", ""));
        assertEquals(15, answer("n"));
        instagram.sendMessage(params("n", 301, ""), req(10001, "", "x", "", ""));
        assertEquals(15, answer("n"));
        host.assertNoMore();
    }
}
