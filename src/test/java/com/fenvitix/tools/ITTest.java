package com.fenvitix.tools;

import static org.junit.Assert.assertEquals;

import com.fenvitix.PluginHost;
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
        PluginHost host = new PluginHost();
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
    }
}
