package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QosControllerTest {
    private HttpServer server;
    private final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile String stepOneReply;

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        stepOneReply = "{\"errno\":0,\"isQos\":1,\"qosModelJudge\":1,\"maxReqTimes\":3,\"modelSwitch\":1,\"qosModel\":\"1\","
                + "\"phoneNumUrl\":\"" + base + "/phone\"}";
        server.createContext("/qos", exchange -> {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                posted.add(body);
                int type = body.getInt("type");
                reply(exchange, type == 1 ? stepOneReply : type == 2 ? "{\"errno\":0,\"sessionId\":\"s1\",\"timeout\":60}" : "{\"errno\":0}");
            } catch (Exception e) {
                reply(exchange, "bad");
            }
        });
        server.createContext("/phone", exchange -> reply(exchange, "{\"result\":\"r\",\"privateip\":\"10.1.1.1\"}"));
        server.start();
        QosManager.reset();
        QosManager.setIds("1001", "5.0");
        QosManager.setOpenId("o1");
        QosManager.setServerUrl(base + "/qos");
        DiagTests.set("mobileQosOpen", 1);
        DiagTests.network(ConnectivityManager.TYPE_MOBILE);
        QosState.setVpnIp("127.0.0.2");
        QosState.setVpnPort(7000);
        QosState.setGuaranteeIps(Arrays.asList("127.0.0.3", "127.0.0.4"));
        Field factory = ServiceRegistry.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void mobileQosStartsAndEndsASession() throws Exception {
        QosState.setGuaranteeIps(Arrays.asList("127.0.0.3"));
        QosController.startMobileQos(1, 50);
        DiagTests.await(() -> QosManager.errCode == 3);
        assertEquals("s1", QosManager.qosMode);
        assertEquals("1", QosManager.qosModel);
        assertEquals("10.1.1.1", QosManager.localIp);
        JSONObject report = posted.get(0);
        assertEquals(1, report.getInt("type"));
        assertEquals(50, report.getInt("delay"));
        assertEquals(1, report.getInt("forceqos"));
        assertEquals("o1", report.getString("openId"));
        JSONObject start = posted.get(1);
        assertEquals(2, start.getInt("type"));
        assertEquals("127.0.0.2,127.0.0.3", start.getString("showips"));
        assertEquals("o1", start.getString("openid"));

        QosController.stopMobileQos();
        DiagTests.await(() -> posted.size() == 3);
        assertEquals(3, posted.get(2).getInt("type"));
        assertEquals("s1", posted.get(2).getString("sessionId"));
        assertEquals("1001", posted.get(2).getString("appid"));
    }

    @Test
    public void mobileQosRefusals() throws Exception {
        QosManager.requestQos(null, new ArrayList());
        assertEquals(-100, QosManager.errCode);

        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        QosController.runMobileQos(new JumpValuesInfo(false, 50, -1));
        assertEquals(-1, QosManager.errCode);
        // Once refused off mobile, later requests wait for reset().
        DiagTests.network(ConnectivityManager.TYPE_MOBILE);
        QosManager.errCode = 0;
        QosController.runMobileQos(new JumpValuesInfo(false, 50, -1));
        assertEquals(0, QosManager.errCode);

        QosManager.reset();
        DiagTests.set("mobileQosOpen", 0);
        QosController.runMobileQos(new JumpValuesInfo(false, 50, -1));
        QosController.stopMobileQos();
        assertEquals(0, QosManager.errCode);

        DiagTests.set("mobileQosOpen", 1);
        stepOneReply = "not json";
        QosController.runMobileQos(new JumpValuesInfo(false, 50, -1));
        DiagTests.await(() -> QosManager.errCode == -5);
        assertEquals(1, posted.size());
    }

    @Test
    public void routerQosGuaranteesTheGameRoutesOnWifi() {
        DiagTests.set("routerQosSwitch", 1);
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        RouterQosClient.Result result = QosController.startRouterQos(5000);
        assertEquals(0, result.errno);
        assertEquals(Arrays.asList("127.0.0.3:7000", "127.0.0.4:7000"), result.routes);
        // The accelerator the SDK's components made adds its access point.
        ((SpeedAccelerator) ServiceRegistry.getConfigProvider()).prepare("127.0.0.5", 7001, "0.0.0.0", 0, 1, 1, false);
        assertEquals(Arrays.asList("127.0.0.3:7000", "127.0.0.4:7000", "127.0.0.5:7001"), QosController.startRouterQos(5000).routes);
        assertEquals(0, QosController.stopRouterQos());
    }

    @Test
    public void routerQosRefusals() {
        DiagTests.set("routerQosSwitch", 1);
        assertNull(QosController.startRouterQos(5000));
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        assertNull(QosController.startRouterQos(0));
        DiagTests.set("routerQosSwitch", 0);
        assertNull(QosController.startRouterQos(5000));
        assertEquals(-100, QosController.stopRouterQos());
    }
}
