package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import report.ReportSink;
import report.ReportType;

@RunWith(RobolectricTestRunner.class)
public class PreciseQueryTest {
    private static final String KARTIN = ReportType.PRECISE_KARTIN.eventName;
    private DiagTests.Udp detailServer;

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        // The diagnosis server answers clock-sync requests with its time, delay-detail requests with "35_x".
        detailServer = new DiagTests.Udp(0, text -> text.startsWith("T:") ? String.valueOf(System.currentTimeMillis()) : "35_x");
        DiagTests.set("queryMaxNum", 3);
        DiagTests.set("scheduledMaxNum", 3);
        DiagTests.set("minIntervalSeconds", 30);
        DiagTests.set("tracePingCount", 0);
        DiagTests.set("pingCount", 1);
        DiagTests.set("realtimeReportSwitch", 0);
        DiagTests.set("gatherLogsSwitch", 0);
        DiagTests.set("diagnoseSpeedHost", "127.0.0.1");
        DiagTests.set("diagnoseSpeedPort", detailServer.port());
        DiagTests.set("delayDetailCount", 1);
        DiagTests.set("delayDetailTimeout", 1000);
        DiagTests.set("clockSyncTimeout", 300);
        QosState.setVpnIp("127.0.0.1");
        QosState.setVpnPort(8000);
    }

    @After
    public void tearDown() {
        detailServer.close();
    }

    @Test
    public void queryMeasuresTheLinkAndDoReportSendsIt() throws Exception {
        PreciseQuery query = new PreciseQuery("dev1", "1.0", "2.0");
        query.initLinkIp("", PreciseQuery.MODE_DEFAULT);
        PreciseQuery.QueryResult result = query.query(PreciseQuery.MODE_DEFAULT, 5000, 300000, "80", 900000);

        assertEquals(0, result.code);
        JSONObject json = new JSONObject(result.message);
        assertEquals("1", json.getString("curnum"));
        assertEquals("900000", json.getString("diagtime"));
        assertEquals("300000", json.getString("pvpDurationTime"));
        assertEquals("80", json.getString("triggerDelay"));
        assertEquals("127.0.0.1:8000", json.getString("server_ip"));
        assertTrue(json.getInt("server") > 0);
        assertEquals("127.0.0.1", json.getString("out_1_ip"));
        assertTrue(json.getInt("out_1") > 0);
        assertEquals("35_x", json.getString("detail"));
        assertEquals("0", json.getString("detailErrCode"));
        assertTrue(json.getString("offset"), json.getString("offset").matches("0_-?\\d+_-?\\d+"));
        assertEquals("4", json.getString("net"));
        assertEquals("-777001", json.getString("hwr_logs"));
        assertEquals("-5", json.getString("first_hwr_marker"));
        assertEquals("1", json.getString("call_from"));
        assertTrue(DiagTests.reports(KARTIN).isEmpty());

        query.doReport(PreciseQuery.MODE_DEFAULT);
        List<ReportSink.Event> sent = DiagTests.reports(KARTIN);
        assertEquals(1, sent.size());
        assertEquals("600000", sent.get(0).params.get("borntime"));
        assertEquals("1", sent.get(0).params.get("maxnum"));
        assertEquals("35_x", sent.get(0).params.get("detail"));
    }

    @Test
    public void queryGuardsCountIntervalAndScheduledMode() throws Exception {
        QosState.setVpnIp("0.0.0.0");
        PreciseQuery query = new PreciseQuery("dev1", "1.0", "2.0");
        PreciseQuery.QueryResult first = query.query(PreciseQuery.MODE_DEFAULT, 0, 10000, "1", 900000);
        assertEquals(0, first.code);
        assertEquals("-3", new JSONObject(first.message).getString("server"));

        PreciseQuery.QueryResult soon = query.query(PreciseQuery.MODE_DEFAULT, 0, 10000, "1", 920000);
        assertEquals(-2, soon.code);
        assertEquals("query interval less than 30 second", new JSONObject(soon.message).getString("errmsg"));

        // The scheduled mode skips the interval and is sent at once.
        assertEquals(0, query.query(PreciseQuery.MODE_SCHEDULED, 0, 10000, "1", 920000).code);
        assertEquals(1, DiagTests.reports(KARTIN).size());

        // While doReport flushes, only the scheduled mode may query.
        Field reporting = PreciseQuery.class.getDeclaredField("reporting");
        reporting.setAccessible(true);
        reporting.setBoolean(query, true);
        assertEquals(-3, query.query(PreciseQuery.MODE_DEFAULT, 0, 10000, "1", 990000).code);
        reporting.setBoolean(query, false);

        DiagTests.set("queryMaxNum", 2);
        PreciseQuery.QueryResult full = query.query(PreciseQuery.MODE_DEFAULT, 0, 10000, "1", 990000);
        assertEquals(-1, full.code);
        assertEquals("{\"call_from\":1,\"errmsg\":\"query num 2 greater than 2\"}", full.message);

        // A closed switch leaves the queued report where it is.
        DiagTests.set("queryMaxNum", 0);
        query.doReport(PreciseQuery.MODE_DEFAULT);
        assertEquals(1, DiagTests.reports(KARTIN).size());
        DiagTests.set("queryMaxNum", 3);
        query.doReport(PreciseQuery.MODE_DEFAULT);
        assertEquals(2, DiagTests.reports(KARTIN).size());
    }
}
