package app.diag;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteGameClientTest {
    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        DiagTests.set("statusServerHost", "127.0.0.1");
        ConfigStore.writeLong(AppContext.getContext(), "oneAssistMask", 1L << 4);
        ConfigStore.writeLong(AppContext.getContext(), "twoPlusAssistMask", 1L << 8);
        QosState.lastResult = "1001";
        QosState.lastToken = "u1";
        Field instance = RemoteGameClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void statusRequestsCarryTheUserList() throws Exception {
        // The status server listens on its fixed port 17005.
        try (DiagTests.Udp server = new DiagTests.Udp(17005, "ok")) {
            RemoteGameClient client = RemoteGameClient.getInstance();
            assertEquals("127.0.0.1:17005", client.getServerAddress());
            assertEquals(0, client.requestStatus(208, "a:1|b:2", "t"));
            assertEquals(0, client.requestStatus(104, "m", "t"));

            assertEquals(2, server.got.size());
            String[] first = server.got.get(0).split(":", 4);
            assertEquals("1001", first[0]);
            assertEquals("1002", first[2]);
            JSONObject request = new JSONObject(first[3]);
            assertEquals("u1", request.getString("userid"));
            assertEquals("[\"a\",\"b\"]", request.getJSONArray("useridList").toString());
            assertEquals("208", request.getString("clientType"));
            JSONObject next = new JSONObject(server.got.get(1).split(":", 4)[3]);
            assertEquals("[\"a\",\"b\"]", next.getJSONArray("useridList").toString());
            assertEquals("m", next.getString("content"));
            assertEquals("10_10_10_100_100_100_0", client.getStatusString());
        }
    }

    @Test
    public void refusedAndUnansweredRequestsAreRecorded() {
        RemoteGameClient client = RemoteGameClient.getInstance();
        assertEquals(-400, client.requestStatus(205, "m", "t"));
        assertEquals(-400, client.requestStatus(50, "m", "t"));
        QosState.lastResult = "x";
        assertEquals(-4, client.requestStatus(104, "m", "t"));
        QosState.lastResult = "1001";
        // Nobody answers on 127.0.0.1:17005.
        assertEquals(-3, client.requestStatus(104, "m", "t"));
        assertEquals(-3, client.getLastErrCode());
        assertEquals("10_10_0_20_0_0_-3", client.getStatusString());
    }
}
