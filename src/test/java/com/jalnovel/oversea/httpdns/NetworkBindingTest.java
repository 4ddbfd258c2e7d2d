package com.jalnovel.oversea.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkBindingTest {

    @Test
    public void lookupsBoundToNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Arrays.asList(new LocalDnsResolver(app, -1).resolve("localhost").ips).contains("127.0.0.1"));

        BoundNetwork cellular = NetworkBindingFactory.create(0);
        assertTrue(NetworkBindingFactory.create(1) instanceof TransportNetworkBinding);
        // The JVM's FileDescriptor has no "descriptor" field: binding cannot be prepared.
        assertEquals(-105, cellular.prepare(app));
        assertEquals(-105, cellular.unbindFd(5));
        assertEquals(-105, cellular.bindFdToNetId(5));
        assertNull(NetworkSelector.select(app, 1));
        assertArrayEquals(new String[] {"1.2.3.4"}, cellular.lookup("1.2.3.4"));
        assertEquals(0, cellular.lookup("localhost").length);
    }

    @Test
    public void lookupErrorPathsGiveEmptyResults() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, new LocalDnsResolver(app, 0).resolve("localhost").ips.length);
        assertEquals(0, new LocalDnsResolver(null, 1).resolve("localhost").ips.length);
        assertEquals(0, new LocalDnsResolver(app, -1).resolve("").ips.length);
    }
}
