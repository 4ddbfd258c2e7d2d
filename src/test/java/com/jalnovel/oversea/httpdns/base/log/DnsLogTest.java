package com.jalnovel.oversea.httpdns.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.jalnovel.oversea.httpdns.HttpDnsResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DnsLogTest {

    @Test
    public void logLinesReachEveryNode() {
        List<String> first = new ArrayList<>();
        List<Throwable> second = new ArrayList<>();
        int size = HttpDnsResolver.getInstance().getLogNodeListSize();
        HttpDnsResolver.getInstance().addLogNode((priority, tag, msg, tr) -> first.add(priority + " " + tag + " " + msg));
        DnsLog.addLogNode((priority, tag, msg, tr) -> second.add(tr));
        assertEquals(size + 2, DnsLog.getLogNodeListSize());

        DnsLog.setLogLevel(Log.INFO);
        DnsLog.d("hidden %s", "debug");
        DnsLog.i("v%d from %s", 2, "server");
        DnsLog.w("http://a.test/?q=%41");
        RuntimeException boom = new RuntimeException("boom");
        DnsLog.e(boom, "failed %s", "x");
        DnsLog.setLogLevel(Log.DEBUG);
        DnsLog.d("shown");
        assertEquals(List.of("4 HttpDns v2 from server", "5 HttpDns http://a.test/?q=%41", "6 HttpDns failed x",
                "3 HttpDns shown"), first);
        assertSame(boom, second.get(2));
    }

    @Test
    public void androidLogNodeSplitsLongMessages() {
        ShadowLog.clear();
        AndroidLogNode node = new AndroidLogNode();
        node.println(Log.DEBUG, "T", String.join("", Collections.nCopies(9000, "a")), null);
        node.println(Log.INFO, "T", "l1\n" + String.join("", Collections.nCopies(4000, "b")) + "\nl3", null);
        node.println(Log.ASSERT, "T", "dropped", null);
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            lengths.add(item.msg.length());
        }
        assertEquals(List.of(4000, 4000, 1000, 2, 4000, 2), lengths);
        assertTrue(ShadowLog.getLogsForTag("T").stream().noneMatch(item -> item.msg.equals("dropped")));
    }
}
