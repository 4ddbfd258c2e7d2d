package app.diag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterHelperTest {
    private Context ctx;
    private HttpServer router;
    private volatile String eventQuery;

    @Before
    public void setUp() throws Exception {
        ctx = DiagTests.start();
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        gateway(0x0100007F);
    }

    @After
    public void tearDown() {
        if (router != null) {
            router.stop(0);
        }
    }

    /** The Wi-Fi gateway as DhcpInfo holds it (network byte order); 0x0100007F is 127.0.0.1. */
    private void gateway(int address) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = address;
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private void answer(String path, final String json) {
        router.createContext(path, exchange -> {
            eventQuery = exchange.getRequestURI().getQuery();
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void routerTakesTheEventAndTellsItsGameStatus() throws Exception {
        // The router's URLs have no port, so the test router answers on 127.0.0.1:80.
        router = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        answer("/api/dfx/externalEvents", "{\"errcode\":0}");
        answer("/api/system/vendorInfo", "{\"vendor\":\"HUAWEI\",\"id\":\"7\"}");
        answer("/api/ntwk/higameStatus", "{\"active\":\"1\",\"errReason\":\"ok\"}");
        router.start();

        assertEquals(0, RouterHelper.reportRouterLogs(ctx, 1, "gather_logs"));
        assertEquals("version=1&sender=1&action=gather_logs", eventQuery);
        RouterHelper.RouterInfo info = RouterHelper.requestRouterInfo(ctx);
        assertEquals(2, info.marker);
        assertEquals("7##HUAWEI##1##ok", info.toKey());
    }

    @Test
    public void routerProbeStopsBeforeTheNetwork() {
        assertEquals(-777005, RouterHelper.reportRouterLogs(ctx, 0, "x"));
        assertEquals(-777009, RouterHelper.reportRouterLogs(ctx, -5, "x"));
        gateway(0);
        assertEquals(-777004, RouterHelper.reportRouterLogs(ctx, 1, "x"));
        assertEquals(-3, RouterHelper.requestRouterInfo(ctx).marker);
        DiagTests.network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(-777003, RouterHelper.reportRouterLogs(ctx, 1, "x"));
        assertEquals(-2, RouterHelper.requestRouterInfo(ctx).marker);
    }
}
