package com.melvatia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.diag.AppContext;
import app.diag.TaskExecutors;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {
    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        MobileSignalTest.resetTelephonyState();
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setStatic(NetworkChangeReceiver.class, "cachedNetworkType", -1);
        Field registered = NetworkChangeReceiver.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(NetworkChangeReceiver.getInstance(), false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void setActive(int type, int subtype) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcastAndWait() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutors.runBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void gameStartFollowsNetworkTypeAndGeneration() throws Exception {
        Robolectric.buildActivity(GameActivity.class).create();
        assertSame(app, AppContext.getContext());
        List<Integer> changes = new ArrayList<>();
        NetworkChangeReceiver.NetworkChangeListener listener = (type, info) -> changes.add(type);
        NetworkChangeReceiver.register(listener);
        try {
            // Robolectric's default network is mobile with subtype 2 (EDGE): 2G.
            assertEquals(1, NetworkInfoUtils.getCurrentNetworkType(app));
            broadcastAndWait();
            assertEquals(1, NetworkChangeReceiver.getCachedNetworkType());
            assertTrue(changes.isEmpty());

            setActive(ConnectivityManager.TYPE_WIFI, 0);
            long before = System.currentTimeMillis();
            broadcastAndWait();
            assertEquals(List.of(4), changes);
            assertTrue(NetworkChangeReceiver.getLastChangeTime() >= before);
            assertEquals(4, NetworkInfoUtils.getNetworkState(app, true));
            assertTrue(NetworkInfoUtils.isWifiNetwork(app));
            assertEquals("wifi", NetworkInfoUtils.getNetworkTypeName(4));
        } finally {
            NetworkChangeReceiver.unregister(listener);
        }
    }

    @Test
    public void mobileSubtypesMapToGenerations() {
        setActive(ConnectivityManager.TYPE_MOBILE, 13);
        assertEquals(3, NetworkInfoUtils.getCurrentNetworkType(app));
        assertTrue(NetworkInfoUtils.isMobileNetwork(app));
        setActive(ConnectivityManager.TYPE_MOBILE, 20);
        assertEquals(7, NetworkInfoUtils.getCurrentNetworkType(app));
        setActive(ConnectivityManager.TYPE_MOBILE, 3);
        assertEquals(2, NetworkInfoUtils.getCurrentNetworkType(app));
        assertFalse(NetworkInfoUtils.isMobileNetwork(app));
        setActive(ConnectivityManager.TYPE_ETHERNET, 0);
        assertEquals(5, NetworkInfoUtils.getCurrentNetworkType(app));
    }

    @Test
    public void noContextOrNetworkIsTypeZero() {
        assertEquals(0, NetworkInfoUtils.getCurrentNetworkType(null));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkInfoUtils.getCurrentNetworkType(app));
        assertTrue(NetworkInfoUtils.isNoNetwork(app));
        assertEquals("unknown", NetworkInfoUtils.getNetworkTypeName(99));
    }
}
