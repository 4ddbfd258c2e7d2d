package com.jalnovel.oversea.httpdns.networkchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.jalnovel.oversea.httpdns.HttpDnsCache;
import com.jalnovel.oversea.httpdns.HttpDnsResponse;
import com.jalnovel.oversea.httpdns.core.HttpDnsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnovel.oversea.httpdns.networkchange", shadows = JniTest.ShadowJni.class)
public class JniTest {

    @Implements(Jni.class)
    public static class ShadowJni {
        static int clearCalls;

        @Implementation
        protected static void clearCache() {
            clearCalls++;
        }
    }

    @Test
    public void networkChangeClearsCacheAndCallsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(HttpDnsManager.class, "sReceiver", null);
        ReflectionHelpers.setStaticField(ContextHelper.class, "sAppContext", null);
        ShadowJni.clearCalls = 0;

        Jni.initDnsNetworkChangeC2j();
        assertEquals(app, HttpDnsManager.getAppContext());
        HttpDnsManager.addConnectivityChangeCallback(() -> {
            throw new IllegalStateException("listener fails");
        });
        AtomicInteger later = new AtomicInteger();
        HttpDnsManager.addConnectivityChangeCallback(later::incrementAndGet);
        HttpDnsCache.putCache("a.test", "", new HttpDnsResponse(new String[] {"1.1.1.1"}, 60, null));
        assertNotNull(HttpDnsCache.getCachedIpv4("a.test", ""));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowJni.clearCalls);
        assertEquals(1, later.get());
        assertNull(HttpDnsCache.getCachedIpv4("a.test", ""));
        // The cancelled expiry tasks leave the pending list.
        List<?> pending = ReflectionHelpers.getStaticField(HttpDnsCache.class, "pendingTasks");
        for (int i = 0; i < 40 && !pending.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(pending.isEmpty());

        // Other broadcasts are ignored.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowJni.clearCalls);
    }
}
