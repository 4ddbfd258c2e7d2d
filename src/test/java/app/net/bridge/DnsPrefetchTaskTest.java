package app.net.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DnsPrefetchTaskTest {
    @Test
    public void prefetchResolvesLocalNames() {
        DnsManager manager = new DnsManager();
        manager.hosts.addAll(List.of("localhost", "127.0.0.1"));
        new DnsPrefetchTask(manager).run();
        assertTrue(ShadowLog.getLogsForTag("DnsManager").isEmpty());
    }

    @Test
    public void unknownHostEndsThePass() throws Exception {
        DnsManager manager = new DnsManager();
        // a bracket without its close is refused without asking any resolver
        manager.hosts.addAll(List.of("[bad", "localhost"));
        manager.prefetchDns();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("DnsManager").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("prefetchDns exception.", ShadowLog.getLogsForTag("DnsManager").get(0).msg);
    }
}
