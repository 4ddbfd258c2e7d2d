package com.vallera.oversea.business.h5.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.vallera.oversea.business.h5.url.H5Mall;
import com.vallera.oversea.business.h5.url.H5Pay;
import com.vallera.oversea.business.h5.url.IH5;
import com.vallera.oversea.business.h5.url.UrlFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import config.H5Actions;

@RunWith(RobolectricTestRunner.class)
public class MJsBridgeTest {
    private Activity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private MJsBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        bridge = new MJsBridge(activity, webView);
        webView.addJavascriptInterface(bridge, "AndroidBridge");
        shadowWebView = shadowOf(webView);
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowWebView.getLastEvaluatedJavascript();
    }

    @Test
    public void closeAnswersThenFinishes() {
        bridge.postMessage("{\"action\":\"jsCallNative\",\"content\":\"{\\\"action\\\":\\\"close\\\"}\"}");
        assertTrue(lastScript().contains("window.WebViewJavascriptBridge.callback('success')"));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlStartsBrowser() {
        bridge.postMessage("{\"action\":\"openURLInAndroidBrower\",\"content\":\"https://127.0.0.1/pay\"}");
        assertTrue(lastScript().contains("callback('success')"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://127.0.0.1/pay", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bridgeErrorPaths() {
        bridge.postMessage("not json");
        bridge.postMessage("{\"action\":\"other\"}");
        assertNull(lastScript());
        bridge.postMessage("{\"action\":\"openURLInAndroidBrower\",\"content\":\"ftp://127.0.0.1/x\"}");
        assertTrue(lastScript().contains("callback('fail')"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.postMessage("{\"action\":\"close\"}");
        assertTrue(lastScript().contains("callback('success')"));
        bridge.postMessage("{\"action\":\"jsCallNative\",\"content\":\"{\\\"action\\\":\\\"x\\\"}\"}");
        assertTrue(lastScript().contains("callback('fail')"));
        bridge.checkBridgeConnect("https://other/");
        assertTrue(lastScript().contains("callback('fail')"));
    }

    @Test
    public void checkBridgeConnectInjectsBridge() {
        bridge.checkBridgeConnect("https://__bridge_loaded__/");
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(lastScript().contains("window.WebViewJavascriptBridge.callback(window.WebViewJavascriptBridge)"));
    }

    @Test
    public void h5PayFromFactory() {
        IH5 pay = UrlFactory.create(H5Actions.firstPayAction());
        assertTrue(pay instanceof H5Pay && UrlFactory.create("os_web") instanceof H5Pay);
        assertTrue(UrlFactory.create("h5_mall") instanceof H5Mall);
        assertNull(UrlFactory.create("xyz"));
        pay.handleMJsAlert(null);
        pay.handleMJsAlert(Map.of("action", "response", "status", "fail"));
        assertEquals(9, pay.getRetCode());
        pay.handleMJsAlert(Map.of("action", "response", "status", "success"));
        pay.handleMJsAlert(Map.of("action", "response", "status", "fail"));
        assertEquals(0, pay.getRetCode());
    }
}
