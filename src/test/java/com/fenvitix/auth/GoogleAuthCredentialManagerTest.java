package com.fenvitix.auth;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import credentials.CallContext;
import credentials.CustomCredential;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailabilityLight")
public class GoogleAuthCredentialManagerTest {
    private PluginHost host;
    private GoogleAuthCredentialManager google;

    @Before
    public void setUp() {
        host = new PluginHost().config("GOOGLE_CLIENT_KEY_ANDROID", "cid.apps").config("GOOGLE_EVERY_LOGIN_CHOICE_USER", "0");
        ShadowPlayServices.status = 0;
        CallContext.nextError = null;
        CallContext.nextClearError = null;
        CallContext.clearCount = 0;
        CallContext.nextCredential = googleId("tok");
        google = new GoogleAuthCredentialManager("s");
    }

    private static CustomCredential googleId(String idToken) {
        Bundle data = new GoogleIdTokenCredential.Builder().setId("a@b.c").setIdToken(idToken).setDisplayName("Ann").build().getData();
        return new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    private INTLAuthResult loginFails(String seq) throws Exception {
        google.login(params(seq, 102, ""), "");
        return host.next(101, seq);
    }

    @Test
    public void googleSignInSendsIdToken() throws Exception {
        google.login(params("s1", 102, ""), "");
        INTLAuthPluginResult r = host.next(106, "s1");
        assertEquals("Google", r.channel_);
        assertEquals(6, r.channelid_);
        assertEquals(0, r.ret_code_);
        JSONObject data = new JSONObject(r.plugin_data_);
        assertEquals("", data.getString("code"));
        assertEquals("tok", data.getString("id_token"));
        assertEquals("cid.apps", data.getString("app_id"));
        assertEquals("a@b.c", data.getString("email"));
        assertEquals("Ann", data.getString("display_name"));
        GetSignInWithGoogleOption option = (GetSignInWithGoogleOption) CallContext.lastRequest.credentialOptions.get(0);
        assertEquals("cid.apps", option.getServerClientId());
        assertEquals(24, option.getNonce().length());
        assertEquals(0, CallContext.clearCount);

        // Auto-login hands back the channel info the core kept from that login; no credential is asked for.
        CallContext.lastRequest = null;
        google.autoLogin(params("s2", 101, ""), "");
        assertEquals(r.plugin_data_, host.<INTLAuthPluginResult>next(106, "s2").plugin_data_);
        assertEquals(null, CallContext.lastRequest);
        host.assertNoMore();
    }

    @Test
    public void googleSignInFailuresAnswerOn101() throws Exception {
        CallContext.nextError = new GetCredentialCancellationException("cancel");
        INTLAuthResult r = loginFails("c");
        assertEquals(2, r.ret_code_);
        assertEquals(12501, r.third_code_);

        CallContext.nextError = null;
        CallContext.nextCredential = null;
        r = loginFails("n");
        assertEquals(9999, r.ret_code_);
        assertEquals(10, r.third_code_);

        CallContext.nextError = new GetCredentialException("boom");
        r = loginFails("o");
        assertEquals(9999, r.third_code_);
        assertEquals("boom", r.third_msg_);

        CallContext.nextError = null;
        CallContext.nextCredential = new CustomCredential("other.type", new Bundle());
        assertEquals(9999, loginFails("t").ret_code_);

        ShadowPlayServices.status = 9;
        r = loginFails("u");
        assertEquals(9999, r.ret_code_);
        assertEquals(9, r.third_code_);
        host.assertNoMore();
    }

    @Test
    public void googleLogoutAnswersOnceOn105() throws Exception {
        google.logout(params("l1", 107, ""));
        INTLResult r = host.next(105, "l1");
        assertEquals(107, r.method_id_);
        assertEquals(0, r.ret_code_);
        assertEquals(1, CallContext.clearCount);

        CallContext.nextClearError = new ClearCredentialException("nope");
        google.logout(params("l2", 107, ""));
        r = host.next(105, "l2");
        assertEquals(3, r.ret_code_);
        assertEquals("google sign out error : nope", r.third_msg_);

        ShadowPlayServices.status = 9;
        google.logout(params("l3", 107, ""));
        r = host.next(105, "l3");
        assertEquals(9999, r.ret_code_);
        assertEquals(9, r.third_code_);
        host.assertNoMore();
    }

    @Test
    public void bindAndEveryLoginChoiceClearFirst() throws Exception {
        google.login(params("b", 103, ""), "");
        host.next(106, "b");
        host.config("GOOGLE_EVERY_LOGIN_CHOICE_USER", "1");
        google.login(params("e", 102, ""), "");
        host.next(106, "e");
        long end = System.currentTimeMillis() + 5000;
        while (CallContext.clearCount < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(3, CallContext.clearCount);
        assertFalse(CallContext.lastRequest.credentialOptions.isEmpty());
        assertTrue(CallContext.lastRequest.preferImmediate);
        host.assertNoMore();
    }
}
