package evrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.diag.AppContext;

@RunWith(RobolectricTestRunner.class)
public class NetPingerTest {
    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pingReadsEveryReplyAndTheAverage() {
        NetPinger.PingResult result = NetPinger.ping("127.0.0.1", 2, 200, 1000);
        assertTrue(result.toString(), result.avgDelay >= 1 && result.avgDelay < 1000);
        assertEquals(2, result.results.size());
        assertTrue(result.joinResults(), result.joinResults().matches("\\d+_\\d+"));
        assertEquals("ping -c 2 -W 1.000 -i 0.200 127.0.0.1", result.targetCmd);
        assertTrue(NetPinger.pingDelay("127.0.0.1", 1) >= 1);
    }

    @Test
    public void traceAndPingPicksTheHops() {
        NetPinger.TraceResult trace = NetPinger.traceAndPing("127.0.0.1", NetPinger.TargetHopType.OUTER_WLAN_LAST, 0, 3);
        assertEquals("127.0.0.1", trace.bestHop.traceIp);
        assertTrue(trace.formatHops(), trace.formatHops().matches("1@127\\.0\\.0\\.1@\\d+"));
        assertEquals("127.0.0.1", trace.hopInfos.firstOuterHop.traceIp);
        assertEquals("127.0.0.1", trace.hopInfos.lastOuterHop.traceIp);

        NetPinger.pingHops(trace, 2);
        assertEquals(2, trace.hops.get(0).delays.size());
        // Loopback is public for the hop rules: no inner hop, the destination is the first outer one.
        assertEquals("127.0.0.1", NetPinger.pickOuterWlanFirst("127.0.0.1", ""));
        assertEquals("", NetPinger.pickInnerLanFirst("127.0.0.1", ""));
        assertEquals("", NetPinger.pickInnerLanLast("127.0.0.1", ""));
    }

    @Test
    public void invalidTargetsAndEmulatorsArePingedNever() {
        NetPinger.PingResult empty = NetPinger.ping("", 1, 200, 1000);
        assertEquals(-3, empty.avgDelay);
        assertEquals("", empty.targetCmd);
        assertEquals(-3, NetPinger.pingDelay("0.0.0.0", 1));
        assertTrue(NetPinger.traceAndPing("", NetPinger.TargetHopType.OUTER_WLAN_LAST, 0, 30).formatHops().isEmpty());
        assertNull(NetPinger.pingHops(null, 1));
        assertEquals("5.6.7.8", NetPinger.chooseIp("", "5.6.7.8"));
        assertEquals("1.2.3.4", NetPinger.chooseIp("1.2.3.4", "x"));

        ShadowBuild.setFingerprint("generic/sdk/x86");
        assertEquals(-5, NetPinger.pingDelay("127.0.0.1", 1));
        assertTrue(NetPinger.traceAndPing("127.0.0.1", NetPinger.TargetHopType.OUTER_WLAN_LAST, 0, 3).hops.isEmpty());
    }
}
