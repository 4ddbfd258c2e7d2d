package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** TGPA-J5: detectNetDelayInfo, detectDelayAndPkgLossInfo, detectBandwidthInfo and their parameter checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class NetworkDetectTest {
    private TgpaServer server;
    private TransceiverManager tm;
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final NetworkInfoCallback callback = new NetworkInfoCallback() {
        @Override
        public void notifyBandwidth(String result) {
            results.add(result);
        }

        @Override
        public void notifyDelayInfo(ArrayList<NetworkInfo> networkInfos) {
            results.add(networkInfos);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = TgpaServer.initWithControl(app, "{}");
        tm = TransceiverManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ArrayList<String> ips(String... ips) {
        return new ArrayList<>(Arrays.asList(ips));
    }

    @SuppressWarnings("unchecked")
    private JSONObject onlyResult() throws Exception {
        ArrayList<NetworkInfo> list = (ArrayList<NetworkInfo>) results.poll(15, TimeUnit.SECONDS);
        assertNotNull(list);
        assertEquals(1, list.size());
        return (JSONObject) list.get(0).generateResult();
    }

    @Test
    public void netDelayProbesUdpEchoAndReports() throws Exception {
        String target = "127.0.0.1:" + server.startEcho();
        NetworkInfoParam param = new NetworkInfoParam.Builder().ips(ips(target)).count(3).duration(30).waittime(2000).build();
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectNetDelayInfo(param, callback));

        JSONObject result = onlyResult();
        assertEquals("udp", result.getString("method"));
        assertEquals(3, result.getInt("rece_pkg"));
        JSONObject report = server.report("detect", "event_id", param.getLocalSessionId());
        assertEquals("udp", report.getString("method"));
        assertEquals("127.0.0.1", report.getString("client_addr"));
        assertTrue(report.getString("detail").startsWith(target + ":"));
    }

    @Test
    public void netDelayPastWaittimeCallsBackOnce() throws Exception {
        String target = "127.0.0.1:" + server.startEcho();
        NetworkInfoParam param = new NetworkInfoParam.Builder().ips(ips(target)).count(100).duration(10000).waittime(2000).build();
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectNetDelayInfo(param, callback));
        onlyResult();
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void delayAndLossUsesIcmpWhichGivesFullLossWithoutNativeLibrary() throws Exception {
        NetworkInfoParam param = new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).count(3).build();
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectDelayAndPkgLossInfo(param, callback));

        JSONObject result = onlyResult();
        assertEquals("icmp", result.getString("method"));
        assertEquals(0, result.getInt("rece_pkg"));
        assertEquals(100, result.getInt("pkg_loss_rate"));
        assertEquals("icmp", server.report("detect", "event_id", param.getLocalSessionId()).getString("method"));
    }

    @Test
    public void bandwidthDownloadsFromTarget() throws Exception {
        char[] body = new char[200000];
        Arrays.fill(body, 'b');
        server.answer("/", 200, new String(body));
        NetworkInfoParam param = new NetworkInfoParam.Builder().ips(ips(server.host())).duration(2000).build();
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectBandwidthInfo(param, callback));

        JSONObject result = new JSONObject((String) results.poll(15, TimeUnit.SECONDS));
        assertTrue(result.getBoolean("result"));
        assertTrue(result.getJSONObject("data").getDouble("bandwidth") > 0);
        assertNotNull(server.take("/"));
        assertEquals("0", server.report("detect", "method", "http").getString("event_code"));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        param = new NetworkInfoParam.Builder().ips(ips("127.0.0.1:" + closed.getLocalPort())).duration(100).build();
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectBandwidthInfo(param, callback));
        result = new JSONObject((String) results.poll(15, TimeUnit.SECONDS));
        assertFalse(result.getBoolean("result"));
        assertTrue(result.getString("message").startsWith("detect error:"));
        assertNotNull(server.report("detect", "event_code", "3001"));
    }

    @Test
    public void detectParameterChecks() throws Exception {
        int invalid = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        NetworkInfoParam.Builder[] badDelay = {
                new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).size(31),
                new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).count(-1),
                new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).sotimeout(0),
                new NetworkInfoParam.Builder().ips(new ArrayList<>(java.util.Collections.nCopies(51, "127.0.0.1"))),
        };
        for (NetworkInfoParam.Builder b : badDelay) {
            assertEquals(invalid, tm.detectNetDelayInfo(b.build(), callback));
            assertEquals(invalid, tm.detectDelayAndPkgLossInfo(b.build(), callback));
        }
        assertEquals(invalid, tm.detectNetDelayInfo(new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).waittime(1999).build(), callback));
        assertEquals(invalid, tm.detectBandwidthInfo(new NetworkInfoParam.Builder().ips(ips("127.0.0.1", "127.0.0.2")).build(), callback));
        assertEquals(invalid, tm.detectBandwidthInfo(new NetworkInfoParam.Builder().ips(ips("127.0.0.1")).duration(0).build(), callback));

        tm.rttDomain = null;
        assertEquals(ErrorCode.ERROR_DATA_INIT_INVALID.getKey(), tm.detectNetDelayInfo(new NetworkInfoParam.Builder().build(), callback));
        tm.rttDomain = "127.0.0.1";
        assertEquals(ErrorCode.SUCCESS.getKey(), tm.detectNetDelayInfo(new NetworkInfoParam.Builder().count(1).sotimeout(50).waittime(2000).build(), callback));
        assertEquals("127.0.0.1", onlyResult().getString("ip"));
        tm.rttDomain = "";
    }
}
