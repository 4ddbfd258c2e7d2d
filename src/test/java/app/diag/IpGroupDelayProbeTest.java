package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.melvatia.sdk.MNAManager;
import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import report.ReportType;

@RunWith(RobolectricTestRunner.class)
public class IpGroupDelayProbeTest {
    private static final String SPEED = ReportType.SMOBA_SPEED.eventName;
    private DiagTests.Udp echo;
    private final List<String> groups = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> sdkGroups = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        echo = new DiagTests.Udp(0, text -> text);
        TaskExecutors.init(Looper.getMainLooper());
        QosManager.setOpenId("o1");
        DiagTests.set("delaysReportLimit", 1);
        Field counters = IpGroupDelayProbe.class.getDeclaredField("probeCounters");
        counters.setAccessible(true);
        Arrays.fill((Object[]) counters.get(null), null);
        AppContext.setIpGroupDelaysObserver((group, json) -> groups.add(group + "=" + json));
        MNAManager.SetIpGroupDelaysObserver((group, json) -> sdkGroups.add(group + "=" + json));
    }

    @After
    public void tearDown() {
        echo.close();
    }

    @Test
    public void groupDelaysReachTheGameAndTheReport() throws Exception {
        String target = "127.0.0.1:" + echo.port();
        IpGroupDelayProbe.queryIpGroupDelays("g1", target, 100, 1000, 500, 17, 0, 1);
        DiagTests.await(() -> groups.size() == 1 && DiagTests.reports(SPEED).size() == 1);

        String json = groups.get(0).substring("g1=".length());
        assertTrue(json, json.matches("127\\.0\\.0\\.1:\\d+"));
        int delay = Integer.parseInt(json.substring(json.indexOf(':') + 1));
        assertTrue(String.valueOf(delay), delay >= 1 && delay < 999);
        assertEquals("[OnGetIpGroupDelaysNotify:g1%%" + json + "]", MnaJniWrapper.unityMessages.toString());
        Map<String, String> report = DiagTests.reports(SPEED).get(0).params;
        assertEquals(echo.port() + ":" + delay, report.get("speed_detail"));
        assertEquals("1", report.get("count_before_pvp"));
        assertEquals("1", report.get("call_from"));
        assertEquals("0", report.get("proto_tcp"));
        assertEquals("o1", report.get("openid"));
        assertEquals(target, report.get("ip_port_group"));
    }

    @Test
    public void probeLimitsSilentCallsAndFailures() throws Exception {
        String target = "127.0.0.1:" + echo.port();
        // callFrom 0 goes only to the SDK's observer and is never reported.
        IpGroupDelayProbe.queryIpGroupDelays("g0", target, 100, 1000, 500, 17, 0, 0);
        DiagTests.await(() -> sdkGroups.size() == 1);
        assertTrue(MnaJniWrapper.unityMessages.isEmpty());

        // An empty group fails natively: the failure goes to the result upload too.
        IpGroupDelayProbe.queryIpGroupDelays("g2", "", 100, 1000, 500, 17, 0, 1);
        DiagTests.await(() -> DiagTests.reports("MNA_RES").size() == 1);
        assertEquals("113", DiagTests.reports("MNA_RES").get(0).params.get("code"));
        assertEquals("-1", DiagTests.reports(SPEED).get(0).params.get("detailErrCode"));

        // The report limit of callFrom 1 is used up.
        IpGroupDelayProbe.queryIpGroupDelays("g3", target, 100, 1000, 500, 17, 0, 1);
        DiagTests.await(() -> groups.size() == 2);
        Thread.sleep(200);
        assertEquals(1, DiagTests.reports(SPEED).size());
        assertTrue(sdkGroups.size() == 1 && groups.get(1).startsWith("g3="));
    }
}
