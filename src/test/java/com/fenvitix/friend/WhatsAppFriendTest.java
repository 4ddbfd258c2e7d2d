package com.fenvitix.friend;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.friend.InstagramFriendTest.imageFile;
import static com.fenvitix.friend.InstagramFriendTest.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppFriendTest {
    private PluginHost host;
    private WhatsAppFriend whatsApp;

    @Before
    public void setUp() {
        host = new PluginHost().install("com.whatsapp", "2.24");
        whatsApp = new WhatsAppFriend("s");
    }

    private int share(String seq, int type, String desc, String image, String media) {
        whatsApp.share(params(seq, 201, ""), req(type, desc, "", image, media));
        INTLResult r = host.next(201, seq);
        assertEquals(201, r.method_id_);
        return r.ret_code_;
    }

    @Test
    public void whatsAppShareAndCleanup() throws Exception {
        assertEquals(0, share("t", 10000, "hi", "", ""));
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(0, share("i", 10002, "", imageFile(host), ""));
        Uri uri = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrivel.game.provider", uri.getAuthority());
        File dir = new File(host.activity.getFilesDir(), "whatsapp_share");
        assertEquals(1, dir.list().length);
        // A video outside the provider's roots is not shared at all, rather than sent with no stream.
        assertEquals(11, share("o", 10004, "", "", File.createTempFile("clip", ".mp4").getPath()));

        // The game's end runs the cleanup the share queued.
        host.controller.pause().stop().destroy();
        assertFalse(dir.exists());
        host.assertNoMore();
    }

    @Test
    public void whatsAppRefusals() throws Exception {
        assertEquals(11, share("e", 10002, "", "", ""));
        assertEquals(11, share("v", 10004, "", "", "/nowhere.mp4"));
        assertEquals(7, share("k", 10003, "", "", ""));
        // The image cannot be stored: a plain file stands where the share folder goes.
        assertTrue(new File(host.activity.getFilesDir(), "whatsapp_share").createNewFile());
        assertEquals(11, share("b", 10002, "", imageFile(host), ""));

        whatsApp.sendMessage(params("m", 202, ""), req(10000, "hi", "", "", ""));
        assertEquals(7, host.next(201, "m").ret_code_);
        whatsApp.queryFriends(params("q", 203, ""), 0, 10, false);
        INTLFriendResult q = host.next(202, "q");
        assertEquals(7, q.ret_code_);

        shadowOf(host.activity.getPackageManager()).removePackage("com.whatsapp");
        assertEquals(15, share("n", 10000, "hi", "", ""));
        host.assertNoMore();
    }
}
