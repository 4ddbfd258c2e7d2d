package app.diag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melvatia.sdk.base.utils.WifiUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceSnapshotTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        QosState.qosType = 5;
        QosState.publicIp = "1.2.3.4";
        QosState.routerIp = "5.6.7.8";
        QosState.natType = 1;
        QosState.updateTime = 7;
    }

    @Test
    public void proxyRefreshSendsTheDeviceSnapshot() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/proxy", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"errno\":0,\"mainProxyIp\":\"127.0.0.2\",\"mainProxyPort\":7000,"
                    + "\"secondProxyIp\":\"127.0.0.3\",\"secondProxyPort\":7001,\"setId\":2}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ConfigStore.writeString(app, "proxyConfigUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/proxy");
            SpeedAccelerator accelerator = new SpeedAccelerator();
            assertEquals(0, accelerator.getVersionCode());
            assertEquals("127.0.0.2", accelerator.getChannelName());
            assertEquals(7000, accelerator.getDeviceLevel());
            assertEquals("127.0.0.2:7000_127.0.0.3:7001_2", accelerator.getNetworkState().channelDesc);

            JSONObject snapshot = new JSONObject(posted.get());
            assertEquals("1.2.3.4#5.6.7.8#1#7", snapshot.getString("netkey"));
            assertEquals(5, snapshot.getInt("appid"));
            assertEquals("1.2.3.4#5.6.7.8#1#7", snapshot.getString("devid"));
            assertEquals(Build.MODEL, snapshot.getString("model"));
            assertEquals(Build.MANUFACTURER, snapshot.getString("manufacturer"));
            assertEquals(4, snapshot.getInt("nettype"));
            assertEquals(WifiUtil.getWifiSignalLevel(app), snapshot.getInt("carrier"));
        } finally {
            server.stop(0);
        }
    }
}
