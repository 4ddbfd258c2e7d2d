package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** TGPA-J7: queryIpInfo. */
@RunWith(RobolectricTestRunner.class)
public class IpInfoQueryTest {
    private TgpaServer server;
    private final LinkedBlockingQueue<String> infos = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = TgpaServer.initWithControl(RuntimeEnvironment.getApplication(), "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject nextIpInfo() throws Exception {
        String info = infos.poll(15, TimeUnit.SECONDS);
        assertNotNull(info);
        return new JSONObject(info).getJSONObject("ipInfo");
    }

    @Test
    public void queryIpInfoDeliversServerAnswer() throws Exception {
        server.answer("/enq/ipinfo", 200, "{\"operator\":\"op\",\"city\":\"c\"}");
        TransceiverManager.getInstance().queryIpInfo("1.2.3.4", infos::add);

        JSONObject ipInfo = nextIpInfo();
        assertEquals(0, ipInfo.getInt("code"));
        assertEquals("op", ipInfo.getJSONObject("data").getString("operator"));
        assertEquals("1.2.3.4", new JSONObject(server.take("/enq/ipinfo").text()).getString("ip"));
    }

    @Test
    public void queryIpInfoErrors() throws Exception {
        TransceiverManager tm = TransceiverManager.getInstance();
        tm.queryIpInfo("", infos::add);
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), nextIpInfo().getInt("code"));
        tm.queryIpInfo("1.2.3.4", infos::add);
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), nextIpInfo().getInt("code"));
        server.answer("/enq/ipinfo", 200, "<html>");
        tm.queryIpInfo("1.2.3.4", infos::add);
        assertEquals(ErrorCode.ERROR_HTTP_RESP_INVALID.getKey(), nextIpInfo().getInt("code"));
        tm.queryIpInfo("1.2.3.4", null);
    }
}
