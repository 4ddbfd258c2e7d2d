package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import report.ReportType;

@RunWith(RobolectricTestRunner.class)
public class PingReporterTest {
    private static final String PING = ReportType.PING.eventName;

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        DiagTests.set("pingReportMax", 5);
        Field count = PingReporter.class.getDeclaredField("pingCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        TaskExecutors.init(Looper.getMainLooper());
    }

    @Test
    public void pingNotifiesTheEngineAndReports() throws Exception {
        PingReporter.pingAndReport("127.0.0.1", "t1", 200, 1, 1000, false, 1);
        DiagTests.await(() -> MnaJniWrapper.unityMessages.size() == 1 && DiagTests.reports(PING).size() == 1);

        String message = MnaJniWrapper.unityMessages.get(0);
        assertTrue(message, message.matches("OnPingNotify:t1%%0%%127\\.0\\.0\\.1%%\\d+"));
        Map<String, String> report = DiagTests.reports(PING).get(0).params;
        assertEquals("127.0.0.1#0#" + message.substring(message.lastIndexOf('%') + 1), report.get("ping_detail"));
        assertEquals("1", report.get("count_total"));
        assertEquals("4", report.get("first_net"));
        assertEquals("t1", report.get("tag"));
    }

    @Test
    public void pingErrorsAndTheReportCap() throws Exception {
        // Without a VPN ip the engine's startPing finds no target.
        QosState.setVpnIp("0.0.0.0");
        DiagTests.network(ConnectivityManager.TYPE_MOBILE);
        PingReporter.startPing("t2", 200, 1, 1000, false, 1);
        PingReporter.pingAndReport("127.0.0.1", "t3", 200, 1, 1000, true, 1);
        DiagTests.await(() -> MnaJniWrapper.unityMessages.size() == 2 && DiagTests.reports(PING).size() == 2);
        assertTrue(MnaJniWrapper.unityMessages.toString(), MnaJniWrapper.unityMessages.contains("OnPingNotify:t2%%-3%%%%"));
        assertTrue(MnaJniWrapper.unityMessages.contains("OnPingNotify:t3%%-7%%127.0.0.1%%"));

        DiagTests.set("pingReportMax", 2);
        PingReporter.pingAndReport("", "t4", 200, 1, 1000, false, 1);
        DiagTests.await(() -> MnaJniWrapper.unityMessages.size() == 3);
        Thread.sleep(200);
        assertEquals(2, DiagTests.reports(PING).size());
    }
}
