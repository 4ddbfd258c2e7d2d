package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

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

/** TGPA-J4: localTaskApi / localTaskTapd with UDP, ICMP (no native library) and the custom pipe. */
@RunWith(RobolectricTestRunner.class)
public class LocalTaskApiTest {
    private TgpaServer server;
    private Application app;
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final VmpCallback callback = results::add;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TgpaServer.initWithControl(app, "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject next() throws Exception {
        String result = results.poll(15, TimeUnit.SECONDS);
        assertNotNull(result);
        return new JSONObject(result).getJSONObject("localTaskApi");
    }

    @Test
    public void udpTaskThroughRegisteredCallbackEchoesOnLoopback() throws Exception {
        int port = server.startEcho();
        TransceiverManager.getInstance().registerCallback(callback);
        TransceiverManager.getInstance().localTaskApi("{\"type\":\"detect\",\"cmd\":\"udp\",\"name\":\"u\",\"param\":{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"count\":\"3\",\"content\":\"hello\"}}");

        JSONObject api = next();
        assertEquals(0, api.getInt("code"));
        JSONObject data = api.getJSONObject("data");
        assertEquals("hello hello hello ", data.getString("raw_response"));
        assertEquals("3", data.getString("rece_pkg"));
        assertEquals("0", data.getString("pkg_loss_rate"));
        assertEquals("udp", server.report("localTaskApi", null, null).getString("cmd"));
    }

    @Test
    public void icmpTaskWithoutNativeLibraryReportsFullLoss() throws Exception {
        TransceiverManager.getInstance().localTaskTapd("{\"type\":\"detect\",\"cmd\":\"icmp\",\"name\":\"i\",\"param\":{\"host\":\"localhost\",\"count\":\"3\"}}", callback);

        JSONObject api = next();
        assertEquals(0, api.getInt("code"));
        JSONObject data = api.getJSONObject("data");
        assertEquals("127.0.0.1", data.getString("ip"));
        assertEquals("", data.getString("raw_info"));
        assertEquals("100.0", data.getString("pkg_loss_rate"));
        assertEquals("0", data.getString("rece_pkg"));
        assertEquals("16", new JSONObject(api.getString("param")).getJSONObject("param").getString("size"));
    }

    @Test
    public void customPipePostsToServerAndReturnsItsAnswer() throws Exception {
        server.answer("/enq/custompipe", 200, "pipe-ok");
        TransceiverManager.getInstance().localTaskApi("{\"type\":\"pipe\",\"cmd\":\"custompipe\",\"name\":\"p\",\"param\":{\"cmdId\":\"c1\"}}", callback);

        JSONObject api = next();
        assertEquals(0, api.getInt("code"));
        assertEquals("pipe-ok", api.getJSONObject("data").getString("result"));
        JSONObject body = new JSONObject(server.take("/enq/custompipe").text());
        assertEquals("c1", body.getString("cmdId"));
        assertEquals("openid-1", body.getString("openid"));
    }

    @Test
    public void rejectedLocalTasksAnswerWithTheirErrorCode() throws Exception {
        TransceiverManager tm = TransceiverManager.getInstance();
        String udp = "{\"type\":\"detect\",\"cmd\":\"udp\",\"name\":\"u\",\"param\":{%s}}";
        String icmp = "{\"type\":\"detect\",\"cmd\":\"icmp\",\"name\":\"i\",\"param\":{%s}}";
        String[] invalid = {
                "{\"type\":\"pipe\",\"cmd\":\"custompipe\",\"name\":\"p\",\"param\":{\"cmdId\":\"7\"}}",
                String.format(udp, "\"host\":\"127.0.0.1\",\"content\":\"hello\""),
                String.format(udp, "\"host\":\"127.0.0.1\",\"port\":\"70000\",\"content\":\"hello\""),
                String.format(udp, "\"host\":\"127.0.0.1\",\"port\":\"7\",\"content\":\"x\""),
                String.format(icmp, "\"host\":\"a.b\""),
                String.format(icmp, "\"host\":\"localhost\",\"count\":\"0\""),
                String.format(icmp, "\"host\":\"localhost\",\"size\":\"8\""),
                "not json",
        };
        for (String param : invalid) {
            tm.localTaskApi(param, callback);
            assertEquals(param, ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), next().getInt("code"));
        }
        tm.localTaskApi("{\"type\":\"detect\",\"cmd\":\"tcp\",\"name\":\"t\",\"param\":{}}", callback);
        assertEquals(ErrorCode.ERROR_STATUS_UNSUPPORT.getKey(), next().getInt("code"));

        // the pipe server gives no answer
        tm.localTaskApi("{\"type\":\"pipe\",\"cmd\":\"custompipe\",\"name\":\"p\",\"param\":{\"cmdId\":\"c1\"}}", callback);
        JSONObject api = next();
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), api.getInt("code"));
        assertEquals("", api.getJSONObject("data").getString("result"));

        // no callback given or registered: nothing runs
        tm.localTaskApi(String.format(icmp, "\"host\":\"localhost\""));
        TgpaServer.set(tm, "mContext", null);
        tm.localTaskTapd(String.format(icmp, "\"host\":\"localhost\""), callback);
        assertEquals(ErrorCode.ERROR_DATA_INIT_INVALID.getKey(), next().getInt("code"));
        assertNull(results.poll(3, TimeUnit.SECONDS));
    }
}
