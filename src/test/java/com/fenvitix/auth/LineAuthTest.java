package com.fenvitix.auth;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LineAuthTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().config("LINE_CHANNEL_ID", "1234");
        LineUtil.lineApiClient = null;
        LineLifeCycleObserver.mActivityMessageQueue.clear();
    }

    /** Logs in and answers the LINE screen with the given response code, through the game activity. */
    private <T extends INTLResult> T loginAnswered(String seq, String responseCode, String token, int observer) {
        new LineAuth(seq).login(params(seq, 102, ""), "");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(14, started.requestCode);
        Intent data = new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, responseCode).putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, token);
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(0, LineLifeCycleObserver.mActivityMessageQueue.size());
        return host.next(observer, seq);
    }

    @Test
    public void lineLoginSendsAccessToken() {
        INTLAuthPluginResult r = loginAnswered("s1", "SUCCESS", "at-1", 106);
        assertEquals("Line", r.channel_);
        assertEquals(14, r.channelid_);
        assertEquals("{\"access_token\":\"at-1\"}", r.plugin_data_);
        host.assertNoMore();
    }

    @Test
    public void lineLoginFailures() {
        Intent sent;
        new LineAuth("p").login(params("p", 102, ""), "profile,openid");
        sent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("profile", "openid"), sent.getStringArrayListExtra(LineLoginApi.EXTRA_SCOPES));
        assertEquals("1234", sent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        new LineAuth("t").login(params("t", 102, ""), "profile, openid");
        sent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("profile", "openid"), sent.getStringArrayListExtra(LineLoginApi.EXTRA_SCOPES));
        // A result for another request code leaves the handler waiting.
        LineLifeCycleObserver.onActivityResult(99, Activity.RESULT_OK, null);
        assertEquals(1, LineLifeCycleObserver.mActivityMessageQueue.size());

        INTLAuthResult r = loginAnswered("c", "CANCEL", null, 101);
        assertEquals(2, r.ret_code_);
        assertEquals(1, r.third_code_);
        r = loginAnswered("e", "SERVER_ERROR", null, 101);
        assertEquals(9999, r.ret_code_);
        assertEquals(3, r.third_code_);

        new LineAuth("b").login(params("b", 102, ""), "profile,bogus");
        assertEquals(1000, host.<INTLAuthResult>next(101, "b").ret_code_);
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        host.config("LINE_CHANNEL_ID", "");
        LineUtil.lineApiClient = null;
        LineAuth unconfigured = new LineAuth("n");
        unconfigured.login(params("n", 102, ""), "");
        r = host.next(101, "n");
        assertEquals(17, r.ret_code_);
        assertEquals(13, r.third_code_);
        unconfigured.logout(params("n", 107, ""));
        assertEquals(17, host.next(105, "n").ret_code_);
        host.assertNoMore();
    }

    @Test
    public void lineLogoutAnswersFromItsThread() {
        new LineAuth("l").logout(params("l", 107, ""));
        INTLResult r = host.next(105, "l");
        assertEquals(107, r.method_id_);
        assertEquals(0, r.ret_code_);
        assertTrue(LineUtil.lineApiClient.loggedOut);
    }
}
