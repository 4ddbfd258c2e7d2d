package app.diag;

import static org.junit.Assert.*;

import android.app.Application;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DIAGA-J9 to J11: direct and export delay probes against a loopback UDP echo, the delay
 * statistics and the direct-or-forward choice.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayProbeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DatagramSocket echo;
    private DatagramSocket silent;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() {
        echo.close();
        silent.close();
    }

    @Test
    public void directProbeMeasuresRoundTrip() {
        DirectSpeedTester tester = new DirectSpeedTester("127.0.0.1", echo.getLocalPort(), 3, null);
        int delay = tester.delay(500);
        assertTrue(delay >= 1 && delay < 999);
        int tagged = tester.matchDelay(500, "m");
        assertTrue(tagged >= 1 && tagged < 999);
        V6DelayMeasurer measurer = new V6DelayMeasurer("127.0.0.1", echo.getLocalPort(), 3, null);
        int apm = measurer.delayWithTag(1, "v", false);
        assertTrue(apm >= 1 && apm < 999);
        tester.close();
        measurer.close();
    }

    @Test
    public void directProbeLossAndRebuild() {
        List<String> calls = new ArrayList<>();
        FdReporter binding = (FdReporter) Proxy.newProxyInstance(FdReporter.class.getClassLoader(), new Class[]{FdReporter.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("toString")) {
                        return "binding";
                    }
                    calls.add(method.getName());
                    return 0;
                });
        DirectSpeedTester tester = new DirectSpeedTester("127.0.0.1", silent.getLocalPort(), 3, binding);
        assertEquals(999, tester.delay(30));
        assertEquals(999, tester.delay(30));
        assertEquals(-10, tester.delay(30));
        assertEquals("[setLevel, setTimeout, setLevel]", calls.toString());
        assertEquals(999, tester.delay(30));
        tester.setTarget("x", 1);
        assertEquals(-1, tester.delay(30));
        tester.setTarget("127.0.0.1", silent.getLocalPort());
        tester.close();
        assertEquals(-1, tester.delay(30));
        assertEquals("[setLevel, setTimeout, setLevel, setTimeout]", calls.toString());
    }

    @Test
    public void exportChannelMeasuresRoundTrip() {
        ConfigStore.writeString(app, "exportIp", "127.0.0.1");
        ConfigStore.writeInt(app, "exportPort", echo.getLocalPort());
        ChannelInfo exporter = new DualComponents().createExportTester();
        assertEquals("0.0.0.0", exporter.getLabel());
        assertEquals(0, exporter.getCount());
        assertEquals("127.0.0.1", exporter.getLabel());
        int delay = exporter.getValue(100);
        assertTrue(delay >= 1 && delay < 999);
        ChannelInfo ino = new ExportSpeedTester();
        assertEquals(0, ino.getCount());
        delay = ino.getValue(100);
        assertTrue(delay >= 1 && delay < 999);
        ConfigStore.writeInt(app, "exportPort", 0);
        assertEquals(-1, exporter.getCount());
    }

    @Test
    public void statisticsChooseDirectOrForward() {
        DelayStatistics direct = new DelayStatistics(200);
        direct.addDelay(50);
        direct.addDelay(350);
        direct.addDelay(-1);
        assertEquals("50,350,200", direct.join(","));
        assertEquals(150.0, direct.average(), 0.001);
        assertEquals(2, direct.getOverLimitCount());
        assertEquals(200, direct.last());
        assertEquals(Math.sqrt(5000), direct.stdDeviation(), 0.001);
        DualTunnelSpeedComparator comparator = new DualTunnelSpeedComparator(100, 30);
        assertEquals(1, comparator.compare(new DelayStatistics(200), direct));
        DelayStatistics steady = new DelayStatistics(200);
        steady.addDelay(40);
        steady.addDelay(40);
        assertEquals(-1, comparator.compare(direct, steady));
        DelayStatistics empty = new DelayStatistics(0);
        assertEquals(0, empty.average(), 0);
        assertEquals(-1, empty.last());
        assertTrue(Double.isNaN(empty.stdDeviation()));
        try {
            comparator.compare("a", "b");
            fail();
        } catch (ClassCastException expected) {
        }
    }
}
