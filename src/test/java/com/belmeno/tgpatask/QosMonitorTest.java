package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** TGPA-J6: startQos / stopQos on a 4G network, startLocalMonitor / stopLocalMonitor. */
@RunWith(RobolectricTestRunner.class)
public class QosMonitorTest {
    private static final String QOS_ANSWER = "{\"code\":0,\"data\":{\"uuid\":\"u1\",\"tag\":\"t\",\"qosDuration\":600,"
            + "\"referIp\":[\"1.2.3.4\",\"::1\"],\"qosIpInstanceIdMap\":{\"1.2.3.4\":\"i1\"}}}";
    private TgpaServer server;
    private Application app;
    private TransceiverManager tm;
    private final LinkedBlockingQueue<String> infos = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TgpaServer.initWithControl(app, "{\"qos\":true,\"localMonitor\":true,\"qosConfig\":{\"qosType\":\"cmcc4G\"}}");
        tm = TransceiverManager.getInstance();
        tm.registerCallback(infos::add);
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setNetwork(int type, int subtype) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype, true, State.CONNECTED));
    }

    private JSONObject nextQosInfo() throws Exception {
        String info = infos.poll(15, TimeUnit.SECONDS);
        assertNotNull(info);
        return new JSONObject(info).getJSONObject("qosInfo");
    }

    @Test
    public void startQosOn4GAsksServerAndNotifiesQosInfo() throws Exception {
        server.answer("/enq/startQos", 200, QOS_ANSWER);
        tm.startQos("1.2.3.4");

        JSONObject qosInfo = nextQosInfo();
        assertEquals(600, qosInfo.getInt("qosDuration"));
        assertEquals("u1", qosInfo.getString("qosUuid"));
        assertTrue(qosInfo.getBoolean("qosState"));
        JSONObject request = new JSONObject(server.take("/enq/startQos").text());
        assertEquals("1.2.3.4", request.getJSONArray("ips").getString(0));
        assertEquals("4G", request.getString("netaccesstype"));
        assertEquals("[1.2.3.4]", server.report("qosInfo", null, null).getString("qosReferIp"));

        tm.stopQos("");
        qosInfo = nextQosInfo();
        assertFalse(qosInfo.getBoolean("qosState"));
        assertEquals(0, qosInfo.getInt("qosDuration"));
    }

    @Test
    public void localMonitorWithoutNativeLibraryIsUnsupported() throws Exception {
        server.answer("/enq/startQos", 200, QOS_ANSWER);
        assertEquals(ErrorCode.ERROR_STATUS_UNSUPPORT.getKey(), tm.startLocalMonitor("1.2.3.4", "game.host", infos::add));
        assertNotNull(server.take("/enq/startQos"));
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.stopLocalMonitor());
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), tm.stopLocalMonitor());

        tm.getControlConfig().parseJson(new JSONObject("{\"qos\":true}"));
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), tm.startLocalMonitor("1.2.3.4", "game.host", infos::add));
    }

    @Test
    public void qosRulesAndServerErrors() throws Exception {
        server.answer("/enq/startQos", 200, "not json");
        tm.startQos("1.2");
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        tm.startQos("1.2.3.4");
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        tm.getControlConfig().parseJson(new JSONObject("{\"qos\":true,\"qosConfig\":{\"qosType\":\"x\"}}"));
        tm.startQos("1.2.3.4");
        tm.getControlConfig().parseJson(new JSONObject("{\"qos\":true,\"qosConfig\":{\"qosType\":\"ctcc4G\"}}"));
        tm.startQos("1.2.3.4");
        Thread.sleep(1000);
        assertEquals(0, server.count("/enq/startQos"));

        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46011");
        tm.startQos("1.2.3.4");
        assertEquals(ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr(), server.report("qosInfo", null, null).getString("eventcode"));
        server.answer("/enq/startQos", 500, "");
        tm.startQos("1.2.3.5");
        assertEquals("[1.2.3.5]", server.report("qosInfo", "eventcode", ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr()).getString("ip"));
        assertEquals(0, infos.size());
    }
}
