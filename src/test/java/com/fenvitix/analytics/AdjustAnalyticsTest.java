package com.fenvitix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAdjustAttrsChangedResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.tools.IT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdjustAnalyticsTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost();
        AdjustAnalytics.isInitialized = false;
        Adjust.config = null;
        Adjust.trackedEvents.clear();
        Adjust.processedDeeplinks.clear();
        Adjust.pushToken = null;
        Adjust.adid = "adid-7";
    }

    private AdjustAnalytics started() {
        AdjustAnalytics analytics = new AdjustAnalytics();
        analytics.init();
        Adjust.trackedEvents.clear();
        return analytics;
    }

    private AdjustEvent onlyEvent() {
        assertEquals(1, Adjust.trackedEvents.size());
        return Adjust.trackedEvents.remove(0);
    }

    @Test
    public void initWithAttributionUrlStrategyTrackerDeepLinkAndChannelStart() throws Exception {
        host.config("ADJUST_URL_STRATEGY_ANDROID", "url_strategy_india").config("ADJUST_DEFAULT_TRACKER_ANDROID", "trk1")
                .config("ADJUST_DEFERED_REATTRIBUTION", "1");
        new AdjustAnalytics().init();

        assertTrue(AdjustAnalytics.isInitialized);
        AdjustConfig config = Adjust.config;
        assertEquals("adjust-app-token", config.appToken);
        assertEquals("production", config.environment);
        assertTrue(config.costDataInAttribution);
        assertEquals(Arrays.asList("adjust.net.in", "adjust.com"), config.urlStrategyDomains);
        assertEquals("trk1", config.defaultTracker);
        assertEquals(LogLevel.ERROR, config.logLevel);
        AdjustEvent start = onlyEvent();
        assertEquals("channel-start-event", start.eventToken);
        assertEquals(IT.getUUId(), start.callbackParameters.get("xwid"));

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "t";
        attribution.network = "n";
        config.attributionChangedListener.onAttributionChanged(attribution);
        INTLAdjustAttrsChangedResult result = host.next(704, null);
        host.assertNoMore();
        assertEquals(742, result.method_id_);
        JSONObject attrs = new JSONObject(result.adjust_attribution_);
        assertEquals("Adjust", attrs.getString("attribution_provider"));
        assertEquals("t", attrs.getString("attribution_tracker_token"));
        assertEquals("n", attrs.getString("attribution_network"));
        assertEquals(0.0, attrs.getDouble("attribution_cost_amount"), 0);
        assertEquals("adid-7", attrs.getString("attribution_adid"));

        Uri link = Uri.parse("game://open/x");
        assertTrue(config.deferredDeeplinkListener.launchReceivedDeeplink(link));
        assertEquals(link, Adjust.processedDeeplinks.get(0).deeplink);
    }

    @Test
    public void eventsRevenueLoginLogoutAndPushToken() {
        AdjustAnalytics analytics = started();
        String xwid = IT.getUUId();
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");

        analytics.reportEvent("s1", "evt1", params, "{\"isPartnerParameters\":true}");
        AdjustEvent event = onlyEvent();
        assertEquals("evt1", event.eventToken);
        assertEquals(xwid, event.partnerParameters.get("xwid"));
        assertEquals("v", event.partnerParameters.get("k"));
        assertTrue(event.callbackParameters.isEmpty());

        INTLAuthResult auth = new INTLAuthResult(102, 0);
        auth.openid_ = "o1";
        auth.first_login_ = 1;
        analytics.onLoginNotify(auth);
        event = onlyEvent();
        assertEquals("register-event", event.eventToken);
        assertEquals("o1", event.callbackParameters.get("openid"));
        assertEquals("102", event.callbackParameters.get("method_id"));
        auth.first_login_ = 0;
        analytics.onLoginNotify(auth);
        assertEquals("login-event", onlyEvent().eventToken);

        analytics.reportRevenue("s2", "rev", "USD", "4.99", null, null);
        event = onlyEvent();
        assertEquals(4.99, event.revenue, 0);
        assertEquals("USD", event.currency);
        assertEquals("o1", event.callbackParameters.get("openid"));

        analytics.onLogoutNotify();
        analytics.reportEvent("s3", "evt2", null, null);
        assertNull(onlyEvent().callbackParameters.get("openid"));

        PushTokenManager.getInstance().onNewToken("push-1");
        assertEquals("push-1", Adjust.pushToken);
    }

    @Test
    public void switchedOffOrBadInputTracksNothing() {
        host.config("ANALYTICS_CHANNEL_START_ENABLE", "0").config("ANALYTICS_AUTH_REPORT_ENABLE", "0")
                .config("ADJUST_URL_STRATEGY_ANDROID", "url_strategy_moon").config("ADJUST_OPEN_DEEPLINK_ENABLE", "0");
        AdjustAnalytics analytics = new AdjustAnalytics();
        analytics.init();
        assertTrue(Adjust.trackedEvents.isEmpty());
        assertNull(Adjust.config.urlStrategyDomains);
        assertFalse(Adjust.config.deferredDeeplinkListener.launchReceivedDeeplink(Uri.parse("game://x")));
        assertTrue(Adjust.processedDeeplinks.isEmpty());

        INTLAuthResult auth = new INTLAuthResult(102, 0);
        auth.openid_ = "o1";
        analytics.onLoginNotify(auth);
        analytics.reportEvent("s", "", null, null);
        analytics.reportRevenue("s", null, "USD", "1", null, null);
        try {
            analytics.reportRevenue("s", "rev", "USD", "abc", null, null);
            fail("revenue must be a number");
        } catch (NumberFormatException expected) {
        }
        assertTrue(Adjust.trackedEvents.isEmpty());

        PluginHost.set(INTLSDK.class, "sActivity", null);
        analytics.onNewToken("push-2");
        assertNull(Adjust.pushToken);
    }
}
