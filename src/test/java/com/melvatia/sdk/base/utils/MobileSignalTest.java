package com.melvatia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.melvatia.sdk.MNAManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.diag.AppContext;
import app.diag.ConfigStore;
import app.diag.TaskExecutors;

@RunWith(RobolectricTestRunner.class)
public class MobileSignalTest {
    private Application app;
    private TelephonyManager tm;

    static void resetTelephonyState() throws Exception {
        set("signalListener", null);
        set("fallbackListenerRegistered", false);
        set("signalLevel", -1);
        for (String name : new String[]{"signalValue", "sinr", "rsrp", "rsrq", "cqi"}) {
            set(name, 0xffff);
        }
        set("nRState", -1);
        set("nRDisplay", -1);
        set("lacCidCache", new TelephonyUtils.LacCidPair());
    }

    private static void set(String name, Object value) throws Exception {
        Field f = TelephonyUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void waitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutors.runBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        resetTelephonyState();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    @Test
    public void sdkInitFollowsSignalAndNrDisplay() throws Exception {
        ConfigStore.writeInt(app, "lbsSwitch", 11);
        MNAManager.init(app, Looper.getMainLooper());
        assertNotNull(shadowOf(tm).getListener());

        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder()
                .setRsrp(-100).setRsrq(-10).setRssnr(20).setCqi(5).build();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(lte)).build());
        waitBackground();
        assertEquals(-100, TelephonyUtils.getSignalDbm());
        assertEquals(-100, TelephonyUtils.getRsrp());
        assertEquals(-10, TelephonyUtils.getRsrq());
        assertEquals(3, TelephonyUtils.getSinr());
        assertEquals(5, TelephonyUtils.getCqi());
        assertEquals(2, TelephonyUtils.getSignalLevel());

        shadowOf(tm).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(3, TelephonyUtils.getNrState());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(8, NetworkInfoUtils.getCurrentNetworkType(app));
    }

    @Test
    public void withoutLbsSwitchOnlyTheSignalFallbackListens() throws Exception {
        TelephonyUtils.registerMobileSignalListener(null);
        assertNull(shadowOf(tm).getListener());

        Thread noLooper = new Thread(() -> TelephonyUtils.registerMobileSignalListener(app));
        noLooper.start();
        noLooper.join(5000);
        assertNull(shadowOf(tm).getListener());

        TelephonyUtils.registerMobileSignalListener(app);
        Object fallback = shadowOf(tm).getListener();
        assertNotNull(fallback);
        TelephonyUtils.registerMobileSignalListener(app);
        assertSame(fallback, shadowOf(tm).getListener());

        TelephonyUtils.handleCellSignalStrengths(null, null);
        assertEquals(0xffff, TelephonyUtils.getSignalDbm());
        assertEquals(0, TelephonyUtils.getSignalLevel());
    }
}
