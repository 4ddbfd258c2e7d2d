package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import report.Reporter;

@RunWith(RobolectricTestRunner.class)
public class NetworkJumpActionTest {
    /** Plays the SDK's jump controller: channel delays, default route and the precise query. */
    private static class Controller implements JumpContext, JumpContext.JumpState {
        boolean inPvp;
        int measured;
        PreciseQuery precise;

        @Override
        public int measureDelay(JumpState state, boolean forward, boolean probe) {
            return new int[]{30, 45, 40}[measured++ % 3];
        }

        @Override
        public int getDefaultDelay() {
            return 25;
        }

        @Override
        public String getDefaultInterface() {
            return "wlan0";
        }

        @Override
        public int getDefaultNetId() {
            return 101;
        }

        @Override
        public PreciseQuery.QueryResult queryPrecise(int mode, long curServTime, long pvpDuration, String triggerDelay, long diagTime) {
            return precise.query(mode, curServTime, pvpDuration, triggerDelay, diagTime);
        }

        @Override
        public boolean isInPvp() {
            return inPvp;
        }

        @Override
        public int getStage() {
            return 2;
        }
    }

    private final Controller controller = new Controller();
    private final List<String> reported = new ArrayList<>();
    private final Reporter reporter = (event, value) -> reported.add(event + ":" + value);

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        DiagTests.network(ConnectivityManager.TYPE_WIFI);
        DiagTests.set("delaySwitch", 1);
        DiagTests.set("delayEnabled", 0);
        DiagTests.set("maxJumpCount", 3);
        DiagTests.set("networkSelectMode", 0);
        DiagTests.set("pingEnabled", 0);
        DiagTests.set("wifiCollect", 0);
        DiagTests.set("jumpCall", 1);
        QosState.hookEnabled = false;
        QosState.setVpnIp("0.0.0.0");
    }

    @Test
    public void originJumpRecordsThreeDelaysAndReportsThem() {
        OriginNetworkJumpAction action = new OriginNetworkJumpAction();
        JumpValuesInfo values = action.tryJump(controller, reporter, controller, 80, 60, 4, 55, 3);

        assertEquals(1, values.jumpId);
        assertEquals("30,45,40", values.delays);
        assertEquals(40, values.j9ReTestDelay);
        assertEquals(60, values.j4ModifiedDirectDelay);
        assertEquals(80, values.j5ModifiedForwardDelay);
        assertEquals(101, values.j8EdgeDelay);
        assertEquals(0, values.j27UsePing);
        assertEquals("wlan0", values.j28PingIp);
        assertEquals("[JUMPVALUE:" + values.serialize() + "]", reported.toString());
    }

    @Test
    public void preciseJumpRecordTakesTheQueryResult() throws Exception {
        try (DiagTests.Udp detailServer = new DiagTests.Udp(0, "35_x")) {
            DiagTests.set("queryMaxNum", 3);
            DiagTests.set("diagnoseSpeedHost", "127.0.0.1");
            DiagTests.set("diagnoseSpeedPort", detailServer.port());
            DiagTests.set("delayDetailCount", 1);
            controller.precise = new PreciseQuery("dev1", "1.0", "2.0");
            JumpValuesInfo values = new PreciseNetworkJumpAction().tryJump(controller, reporter, controller, 80, 0, 4, 55, 3);

            assertTrue(values.isFromPrecise);
            assertEquals(1, values.jumpId);
            assertEquals(80, values.j4ModifiedDirectDelay);
            assertEquals(80, values.j5ModifiedForwardDelay);
            assertEquals(35, values.j9ReTestDelay);
            assertEquals(4, values.j2CurNetType);
            assertEquals(-3, values.j8EdgeDelay);
            assertEquals(1, values.j27UsePing);
            assertEquals(55, values.j10LastDelay);
        }
    }

    @Test
    public void jumpGatingAndLimits() {
        OriginNetworkJumpAction action = new OriginNetworkJumpAction();
        controller.inPvp = true;
        DiagTests.set("jumpCall", 0);
        JumpValuesInfo bare = action.tryJump(controller, reporter, controller, 80, 60, 4, 55, 3);
        assertEquals(0, action.jumpCount);
        assertEquals("-1", bare.delays);
        DiagTests.set("jumpCall", 150);
        assertFalse(action.isEnabled(controller));
        QosState.hookEnabled = true;
        assertTrue(action.isEnabled(controller));
        QosState.hookEnabled = false;
        DiagTests.set("jumpCall", 50);
        assertTrue(action.isEnabled(controller));

        DiagTests.set("delaySwitch", 0);
        JumpValuesInfo off = action.tryJump(controller, reporter, controller, 80, 60, 4, 55, 3);
        assertEquals(-10, off.j9ReTestDelay);
        assertEquals(-1, off.j11SignalLevel);
        DiagTests.set("delaySwitch", 1);
        DiagTests.set("maxJumpCount", 1);
        assertEquals(-11, action.tryJump(controller, reporter, controller, 80, 60, 4, 55, 3).j9ReTestDelay);
        assertTrue(reported.isEmpty());

        // A refused precise query leaves only the precise mark and the jump id.
        DiagTests.set("queryMaxNum", 0);
        controller.precise = new PreciseQuery("dev1", "1.0", "2.0");
        JumpValuesInfo refused = new PreciseNetworkJumpAction().tryJump(controller, reporter, controller, 80, 0, 4, 55, 3);
        assertTrue(refused.isFromPrecise);
        assertEquals(1, refused.jumpId);
        assertEquals(-1, refused.j4ModifiedDirectDelay);
    }
}
