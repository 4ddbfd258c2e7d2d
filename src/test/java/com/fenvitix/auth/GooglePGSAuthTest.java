package com.fenvitix.auth;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayersClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailabilityLight")
public class GooglePGSAuthTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().config("GOOGLEPGS_ENABLE_PGS", "1").config("GOOGLEPGS_SERVER_PROJECT_ID", "srv-1");
        ShadowPlayServices.status = 0;
        GamesSignInClient.authenticated = true;
        GamesSignInClient.signInSucceeds = true;
        GamesSignInClient.signInCanceled = false;
        GamesSignInClient.signInError = null;
        GamesSignInClient.serverAuthCode = "ac-1";
        PlayersClient.playerId = "p-9";
    }

    private INTLAuthResult failure(int methodId, String extra) {
        new GooglePGSAuth("s").login(params("s", methodId, extra), "");
        INTLAuthResult r = host.next(101, "s");
        assertEquals("GooglePGS", r.channel_);
        return r;
    }

    @Test
    public void pgsLoginSendsServerAuthCode() throws Exception {
        INTLBaseParams p = params("s1", 102, "");
        new GooglePGSAuth("s1").login(p, "");
        INTLAuthPluginResult r = host.next(106, "s1");
        assertEquals(179, r.method_id_);
        assertEquals(39, r.channelid_);
        assertEquals(0, r.ret_code_);
        JSONObject data = new JSONObject(r.plugin_data_);
        assertEquals("ac-1", data.getString("code"));
        assertEquals("srv-1", data.getString("app_id"));
        assertTrue(GamesSignInClient.lastForceRefreshToken);
        host.assertNoMore();

        // Activating PGS (179) also answers with the player id; force_sign_in turns the refresh off.
        GamesSignInClient.authenticated = false;
        new GooglePGSAuth("s2").login(params("s2", 179, "{\"force_sign_in\":1}"), "");
        INTLAuthResult player = host.next(101, "s2");
        assertEquals("p-9", new JSONObject(player.extra_json_).getString("player_id"));
        assertEquals(179, host.<INTLAuthPluginResult>next(106, "s2").method_id_);
        assertFalse(GamesSignInClient.lastForceRefreshToken);
    }

    @Test
    public void pgsLoginFailuresAnswerOnceOn101() {
        host.config("GOOGLEPGS_ENABLE_PGS", "0");
        INTLAuthResult r = failure(102, "");
        assertEquals(1000, r.ret_code_);
        assertEquals("GooglePGS is disabled", r.ret_msg_);
        host.config("GOOGLEPGS_ENABLE_PGS", "1");

        r = failure(105, "");
        assertEquals(11, r.ret_code_);
        assertEquals("Not allowed methodId 105 in PGS sense", r.ret_msg_);

        ShadowPlayServices.status = 9;
        r = failure(102, "");
        assertEquals(9999, r.ret_code_);
        assertEquals(9, r.third_code_);
        assertEquals("SERVICE_INVALID", r.third_msg_);
        ShadowPlayServices.status = 0;

        GamesSignInClient.authenticated = false;
        GamesSignInClient.signInCanceled = true;
        r = failure(102, "not json");
        assertEquals(2, r.ret_code_);
        assertEquals(2, r.third_code_);

        GamesSignInClient.signInCanceled = false;
        GamesSignInClient.signInError = new ApiException(new Status(4));
        r = failure(102, "");
        assertEquals(9999, r.ret_code_);
        assertEquals(4, r.third_code_);

        PluginHost.set(INTLSDK.class, "sActivity", null);
        assertEquals(1000, failure(102, "").ret_code_);
        host.assertNoMore();
    }

    @Test
    public void pgsChannelFacts() {
        GooglePGSAuth auth = new GooglePGSAuth("s");
        assertEquals(45, auth.getAuthOverTime());
        assertTrue(auth.isAutoRefreshTokenEnabled("any"));
        assertFalse(auth.isGooglePC());
        shadowOf(host.activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(auth.isGooglePC());
        assertTrue(ShadowLog.getLogsForTag("INTL").stream().anyMatch(l -> l.msg.endsWith("channel=GooglePGS, sdkVersion=20.1.2")));

        auth.logout(params("s", 107, ""));
        INTLResult out = host.next(105, "s");
        assertEquals(107, out.method_id_);
        assertEquals(0, out.ret_code_);
    }
}
