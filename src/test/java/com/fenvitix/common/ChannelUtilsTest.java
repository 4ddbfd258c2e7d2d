package com.fenvitix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLSDK;
import com.linecorp.linesdk.api.LineApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import facebook.FacebookSdkHelper;
import facebook.SwitchConfig;
import vk.VKApiHelper;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost().config("FACEBOOK_APP_ID", "fb-1").config("FACEBOOK_DEBUG", "1").config("LINE_CHANNEL_ID", "1234");
        FacebookSdkHelper.context = null;
        FacebookSdkHelper.switches.clear();
        LineUtil.lineApiClient = null;
        VKApiHelper.context = null;
        PluginHost.set(VKUtil.class, "sdkInitialized", false);
        ShadowLog.clear();
    }

    private static long reports(String plugin) {
        return ShadowLog.getLogsForTag("INTL").stream().filter(l -> l.msg.contains("reportPlugin plugin=" + plugin + ",")).count();
    }

    @Test
    public void channelSdksStartOnce() {
        FacebookUtil.initialize("s");
        host.config("FACEBOOK_APP_ID", "fb-2");
        FacebookUtil.initialize("s");
        assertEquals("fb-1", FacebookSdkHelper.appId);
        assertSame(host.activity.getApplicationContext(), FacebookSdkHelper.context);
        assertTrue(FacebookSdkHelper.debugMode);
        assertTrue(FacebookSdkHelper.switches.contains(SwitchConfig.APP_EVENTS));
        assertEquals(2, reports("INTLFacebook"));

        LineUtil.initialize("s");
        LineApiClient client = LineUtil.lineApiClient;
        assertEquals("1234", client.channelId);
        LineUtil.initialize("s");
        assertSame(client, LineUtil.lineApiClient);
        assertTrue(LineUtil.checkSDKVersionIsEnable());
        assertEquals("5.10.1", LineUtil.getSDKVersion("s"));

        VKUtil.initialize("s");
        VKUtil.initialize("s");
        assertNotNull(VKApiHelper.context);
        assertEquals(1, reports("INTLVK"));

        TwitterUtil.initialize("s");
        assertEquals(1, reports("INTLTwitter"));
    }

    @Test
    public void channelSdksWaitForTheGame() {
        host.config("LINE_CHANNEL_ID", "");
        LineUtil.initialize("s");
        assertNull(LineUtil.lineApiClient);
        assertEquals(1, reports("INTLLine"));

        PluginHost.set(INTLSDK.class, "sActivity", null);
        FacebookUtil.initialize("s");
        VKUtil.initialize("s");
        TwitterUtil.initialize("s");
        assertFalse(FacebookSdkHelper.isInitialized());
        assertNull(VKApiHelper.context);
        assertEquals(0, reports("INTLFacebook") + reports("INTLVK") + reports("INTLTwitter"));
    }
}
