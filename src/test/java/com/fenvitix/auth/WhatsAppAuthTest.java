package com.fenvitix.auth;

import static com.fenvitix.PluginHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenvitix.PluginHost;
import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppAuthTest {
    private static final String KEY = "0123456789abcdef";
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().config("WHATSAPP_SERVICE_ID", "15551234567").config("SDK_KEY", KEY);
        WhatsAppLifeCycleObserver.isDeepLinkSent = false;
    }

    private static String encrypt(String text) throws Exception {
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
    }

    private void sendCode(String seq, String msg) {
        new WhatsAppAuth(seq).login(params(seq, 102,
                "{\"type\":\"SendWhatsAppCodeType\",\"whatsapp_msg\":\"" + msg + "\",\"whatsapp_code\":\"1234\"}"), "");
    }

    private WhatsAppDeeplinkActivity answer(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(WhatsAppDeeplinkActivity.class, intent).create().get();
    }

    @Test
    public void whatsAppCodeLoginThroughDeeplink() throws Exception {
        sendCode("s1", "Code 1234");
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://wa.me/15551234567/?text=Code+1234", opened.getDataString());
        assertTrue(WhatsAppLifeCycleObserver.isDeepLinkSent);
        host.assertNoMore();

        String info = encrypt("{\"phone\":\"15550000000\"}");
        WhatsAppDeeplinkActivity link = answer("evrivelgame://intl/whatsapp?info=" + info);
        INTLAuthResult r = host.next(101, "s1");
        assertEquals(102, r.method_id_);
        assertEquals(38, r.ret_code_);
        assertEquals(38, r.third_code_);
        JSONObject extra = new JSONObject(r.extra_json_);
        assertEquals("15550000000", extra.getString("phone"));
        assertEquals(info, extra.getString("info"));
        assertEquals("1234", extra.getString("code"));
        assertTrue(link.isFinishing());
        assertFalse(WhatsAppLifeCycleObserver.isDeepLinkSent);

        // The same link again: nothing pending, no answer.
        assertTrue(answer("evrivelgame://intl/whatsapp?info=" + info).isFinishing());
        host.assertNoMore();

        new WhatsAppAuth("w").login(params("w", 102, "{\"type\":\"WhatsAppLogin\",\"info\":\"x\"}"), "");
        INTLAuthPluginResult login = host.next(106, "w");
        assertEquals(42, login.channelid_);
        assertEquals("{\"type\":\"WhatsAppLogin\",\"info\":\"x\"}", login.plugin_data_);

        new WhatsAppAuth("o").logout(params("o", 102, ""));
        INTLResult out = host.next(105, "o");
        assertEquals(107, out.method_id_);
    }

    @Test
    public void whatsAppLoginMistakes() throws Exception {
        sendCode("m", "");
        assertEquals(11, host.<INTLAuthResult>next(101, "m").third_code_);
        assertEquals(null, shadowOf(host.activity).getNextStartedActivity());

        sendCode("s", "hi");
        host.config("SDK_KEY", "fedcba9876543210");
        assertTrue(answer("evrivelgame://intl/whatsapp?info=" + encrypt("{}")).isFinishing());
        assertEquals(1018, host.<INTLAuthResult>next(101, "s").third_code_);
        assertTrue(answer("evrivelgame://intl/other?info=a").isFinishing());
        assertEquals(11, host.<INTLAuthResult>next(101, "s").third_code_);
        assertTrue(answer("evrivelgame://intl/whatsapp?x=1").isFinishing());
        assertEquals(11, host.<INTLAuthResult>next(101, "s").third_code_);

        Intent notView = new Intent(Intent.ACTION_MAIN);
        assertTrue(Robolectric.buildActivity(WhatsAppDeeplinkActivity.class, notView).create().get().isFinishing());

        // Before the SDK has its activity the link goes on to the game's launcher.
        PluginHost.set(INTLSDK.class, "sActivity", null);
        WhatsAppDeeplinkActivity early = answer("evrivelgame://intl/whatsapp?info=a");
        assertTrue(early.isFinishing());
        Intent relaunch = shadowOf(early).getNextStartedActivity();
        assertEquals("com.evrivel.unreal.SplashActivity", relaunch.getComponent().getClassName());
        assertEquals("evrivelgame://intl/whatsapp?info=a", relaunch.getDataString());
        host.assertNoMore();
    }
}
