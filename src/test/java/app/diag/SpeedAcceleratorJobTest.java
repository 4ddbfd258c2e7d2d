package app.diag;

import static org.junit.Assert.*;

import com.melvatia.sdk.base.jni.McJniWrapper;
import com.melvatia.sdk.base.jni.TransportManagerJniWrapper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DIAGB-J12: the accelerator as the ConfigProvider the SDK's DualComponents makes, started over a
 * cellular aux tunnel to a loopback proxy; DIAGB-J13: the transport bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedAcceleratorJobTest {
    private AuxNetworkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new AuxNetworkRig();
        for (int i = 0; i < 9; i++) {
            QosState.setSwitch(i, true);
        }
        QosState.retryLimit = 3;
        QosState.bindNetType = 8;
    }

    @After
    public void tearDown() throws Exception {
        QosState.bindNetType = 0;
        rig.close();
    }

    @Test
    public void acceleratorStartsOverTunnelAndTearsDown() throws Exception {
        try (ServerSocket tunnel = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            ConfigStore.writeString(rig.app, "secondProxyIp", "127.0.0.1");
            ConfigStore.writeInt(rig.app, "secondProxyPort", tunnel.getLocalPort());
            ConfigStore.writeString(rig.app, "mainProxyIp", "127.0.0.1");
            ConfigStore.writeInt(rig.app, "mainProxyPort", 7000);
            ConfigProvider provider = ServiceRegistry.getConfigProvider();
            assertTrue(provider instanceof SpeedAccelerator);
            assertNotNull(provider.getStatusInfo());

            assertEquals(0, (int) rig.whileAvailable(() -> provider.compareVersion("game", "hook", 0)));
            assertEquals("127.0.0.1:7000_127.0.0.1:" + tunnel.getLocalPort(), McJniWrapper.proxy);
            assertEquals(0x1008L, SocketHooks.selectPtr);
            assertEquals("127.0.0.1", provider.getChannelName());
            assertEquals(7000, provider.getDeviceLevel());
            FdReporter tunnelMain = ServiceRegistry.getFdReporter();
            assertSame(((SpeedAccelerator) provider).getTunnelMain(), tunnelMain);
            assertEquals("[127.0.0.1]", String.valueOf(tunnelMain.getHistory()));
            SpeedStats stats = provider.getNetworkState();
            assertEquals(0, stats.errCode);
            assertEquals(8, stats.secondNetType);

            // The version path refreshes the proxies from the control server.
            HttpServer control = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            List<String> asked = new ArrayList<>();
            control.createContext("/proxy", exchange -> {
                asked.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] reply = ("{\"errno\":0,\"mainProxyIp\":\"127.0.0.1\",\"mainProxyPort\":7100,"
                        + "\"secondProxyIp\":\"127.0.0.1\",\"secondProxyPort\":7200,\"setId\":1}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            control.start();
            try {
                ConfigStore.writeString(rig.app, "proxyConfigUrl", "http://127.0.0.1:" + control.getAddress().getPort() + "/proxy");
                assertEquals(0, provider.getVersionCode());
            } finally {
                control.stop(0);
            }
            assertTrue(asked.get(0).contains("\"netkey\""));
            assertEquals(7100, provider.getDeviceLevel());
            assertEquals("127.0.0.1:7100_127.0.0.1:7200", McJniWrapper.proxy);

            assertEquals(0, provider.getPlatformId());
            assertNull(ServiceRegistry.getFdReporter());
            assertEquals(0L, SocketHooks.selectPtr);
        }
    }

    @Test
    public void acceleratorRefusals() throws Exception {
        SpeedAccelerator accelerator = (SpeedAccelerator) new DualComponents().createDelayProbe();
        assertEquals(81002, accelerator.prepare("0.0.0.0", 1, "0.0.0.0", 0, 1, 1, false));
        assertEquals(81001, accelerator.prepare("0.0.0.0", 1, "127.0.0.1", 9, 1, 1, false));
        assertNull(accelerator.getTunnelMain());
        // No tunnel proxy in the config: the aux network comes up, the tunnel does not.
        assertEquals(83001, (int) rig.whileAvailable(() -> accelerator.prepare("127.0.0.1", 7000, "0.0.0.0", 0, 1, 0, false)));
        QosState.setSwitch(8, false);
        assertEquals(80111, accelerator.prepare("127.0.0.1", 7000, "0.0.0.0", 0, 1, 0, false));
        assertNotNull(accelerator.getTunnelMain());
        accelerator.getPlatformId();
        assertNull(accelerator.getTunnelMain());
        // No control server configured: the refresh fails twice.
        assertEquals(81999, accelerator.getVersionCode());
        assertEquals(0, accelerator.getBuildType());
    }

    @Test
    public void transportBridgeForwardsToNative() {
        TransportManagerJniWrapper.calls.clear();
        SpeedController bridge = new TransportBridge();
        bridge.setDeviceId("d1");
        bridge.stop("d1");
        bridge.stop();
        bridge.release();
        bridge.reportError(5, "x");
        assertEquals("start:d1;end:d1;markUpdateGameAssistServerIp;checkSpeedIpAndVpnIp;info:5:x", bridge.getVersion());
    }
}
