package com.fenvitix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvitix.IntlHost;
import com.fenvitix.api.INTLResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ITTest {

    @Test
    public void resultsFromAnyThreadReachTheOneObserver() throws Exception {
        IntlHost host = new IntlHost();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final int id = t;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50; i++) IT.onPluginRetCallback(200 + id, new INTLResult(id, 0), id + "-" + i);
            });
            threads[t].start();
        }
        for (Thread thread : threads) thread.join(5000);
        assertEquals(200, host.results.size());
        Set<String> seqs = new HashSet<>();
        for (Object[] r : host.results) {
            assertEquals((int) r[0] - 200, ((INTLResult) r[1]).method_id_);
            seqs.add((String) r[2]);
        }
        assertEquals(200, seqs.size());

        IT.setPluginRetObserver(null);
        IT.onPluginRetCallback(101, new INTLResult(102, 0), "s");
        assertEquals(200, host.results.size());
        assertTrue(IT.getJsonBoolean("{\"f\":true}", "f"));
        assertFalse(IT.getJsonBoolean("{bad", "f") || IT.getJsonBoolean(null, "f"));
        assertEquals(IT.getUUId(), IT.getUUId());
    }
}
