package com.fenvitix.friend;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.friend.InstagramFriendTest.imageFile;
import static com.fenvitix.friend.InstagramFriendTest.req;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class LineFriendTest {
    private static final String PKG = "jp.naver.line.android";
    private PluginHost host;
    private LineFriend line;

    @Before
    public void setUp() {
        host = new PluginHost();
        line = new LineFriend("s");
    }

    private int send(String seq, int type, String desc, String image) {
        line.sendMessage(params(seq, 202, ""), req(type, desc, "", image, ""));
        INTLResult r = host.next(201, seq);
        assertEquals(202, r.method_id_);
        return r.ret_code_;
    }

    /** The LINE screen the chooser was started for. */
    private Intent sentToLine() {
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void lineSendTextAndImage() throws Exception {
        host.install(PKG, "12.4.1");
        assertEquals(0, send("t", 10000, "hi", ""));
        Intent sent = sentToLine();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.linecorp.line.share.common.view.FullPickerLaunchActivity", sent.getComponent().getClassName());

        assertEquals(0, send("i", 10002, "", imageFile(host)));
        Uri uri = sentToLine().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrivel.game.line.provider", uri.getAuthority());
        host.assertNoMore();
    }

    @Test
    public void lineShareScreenFollowsAppVersion() {
        String[][] cases = {
                {"7.9.2", "jp.naver.line.android.activity.selectchat.SelectChatActivity"},
                {"11.0.3", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"},
                {"11.1.0", "com.linecorp.line.share.common.view.FullPickerLaunchActivity"},
                {"11", null}, {"x.y", null}};
        for (String[] c : cases) {
            host.install(PKG, c[0]);
            assertEquals(c[0], c[1] == null ? 15 : 0, send("v", 10000, "hi", ""));
            if (c[1] != null) {
                assertEquals(c[1], sentToLine().getComponent().getClassName());
            }
        }
    }

    @Test
    public void lineRefusals() {
        assertEquals(15, send("n", 10000, "hi", ""));
        host.install(PKG, "12.4.1");
        assertEquals(11, send("d", 10000, "", ""));
        assertEquals(11, send("p", 10002, "", ""));
        assertEquals(7, send("k", 10001, "hi", ""));
        line.share(params("s", 201, ""), req(10000, "hi", "", "", ""));
        assertEquals(7, host.next(201, "s").ret_code_);
        line.queryFriends(params("q", 203, ""), 0, 10, false);
        INTLFriendResult q = host.next(202, "q");
        assertEquals(7, q.ret_code_);
        host.assertNoMore();
    }
}
