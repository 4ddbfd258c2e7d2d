package com.fenvitix.auth;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.PluginHost;
import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import j8.g_2;

@RunWith(RobolectricTestRunner.class)
public class VKAuthTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().config("VK_APP_ID", "777");
        VKLifeCycleObserver.mActivityMessageQueue.clear();
        g_2.u();
    }

    private Intent login(String seq, String permissions) {
        new VKAuth(seq).login(params(seq, 102, ""), permissions);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(g_2.AUTH_REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    @Test
    public void vkLoginSendsToken() throws Exception {
        Intent sent = login("s1", "FRIENDS,WALL,bogus");
        assertEquals(Arrays.asList("FRIENDS", "WALL"), sent.getStringArrayListExtra(g_2.EXTRA_SCOPES));
        shadowOf(host.activity).receiveResult(sent, Activity.RESULT_OK,
                new Intent().putExtra(g_2.EXTRA_ACCESS_TOKEN, "vk-tok").putExtra(g_2.EXTRA_USER_ID, 5));
        INTLAuthPluginResult r = host.next(106, "s1");
        assertEquals("VK", r.channel_);
        assertEquals(19, r.channelid_);
        JSONObject data = new JSONObject(r.plugin_data_);
        assertEquals("vk-tok", data.getString("token"));
        assertEquals("777", data.getString("app_id"));
        assertEquals(0, VKLifeCycleObserver.mActivityMessageQueue.size());
        assertTrue(g_2.s());

        new VKAuth("o").logout(params("o", 999, ""));
        INTLResult out = host.next(105, "o");
        assertEquals(107, out.method_id_);
        assertEquals(0, out.ret_code_);
        assertFalse(g_2.s());
    }

    @Test
    public void vkLoginCancelAndError() {
        Intent sent = login("c", "");
        assertEquals(Collections.singletonList("OFFLINE"), sent.getStringArrayListExtra(g_2.EXTRA_SCOPES));
        shadowOf(host.activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        INTLAuthResult r = host.next(101, "c");
        assertEquals(2, r.ret_code_);
        assertEquals(2, r.third_code_);

        sent = login("e", "WALL");
        shadowOf(host.activity).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra(g_2.EXTRA_ERROR, "denied"));
        r = host.next(101, "e");
        assertEquals(9999, r.ret_code_);
        assertEquals("vk error occur", r.ret_msg_);
        assertEquals("unknown error: denied", r.third_msg_);
        host.assertNoMore();
    }
}
