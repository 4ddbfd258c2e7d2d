package app.diag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DIAGA-J6 to J8 and DIAGB-J14: the aux-network binders the tunnel factory makes, the hybrid of
 * two, and the channel cache.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBindingJobsTest {
    private AuxNetworkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new AuxNetworkRig();
        for (int i = 0; i < 9; i++) {
            QosState.setSwitch(i, true);
        }
        QosState.retryLimit = 3;
        Field cache = NetworkChannelCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void auxBinderPreparesCellularAndBindsFds() throws Exception {
        FdReporter binder = TunnelFactory.create(8);
        assertEquals(0, (int) rig.whileAvailable(() -> binder.getMode(rig.app)));
        assertSame(rig.cellular, binder.getNetwork());
        assertTrue(binder.getTimestamp() >= 0);
        assertEquals(3, binder.getCount(rig.app));
        int fd = MnaJniWrapper.getV6Fd(100);
        assertEquals(0, binder.setLevel(fd));
        assertEquals(2, shadowOf(rig.cellular).boundSocketCount());
        // The bound fd follows the aux network: to the default network when it is lost, back when it returns.
        ConnectivityManager.NetworkCallback callback = rig.cm.getNetworkCallbacks().iterator().next();
        int unbound = shadowOf(rig.defaultNet).boundSocketCount();
        callback.onLost(rig.cellular);
        assertEquals(unbound + 1, shadowOf(rig.defaultNet).boundSocketCount());
        callback.onAvailable(rig.cellular);
        assertEquals(3, shadowOf(rig.cellular).boundSocketCount());
        assertEquals(0, binder.setTimeout(fd));
        MnaJniWrapper.closeFd(fd);
    }

    @Test
    public void auxBinderRefusals() throws Exception {
        FdReporter binder = TunnelFactory.create(8);
        assertEquals(-1, binder.setLevel(0));
        assertEquals(-103, binder.setLevel(7));
        assertEquals(-110, binder.getFlags(rig.app, true, false, false));
        assertEquals(-101, binder.getFlags(rig.app, false, true, false));
        assertTrue(binder.isEnabled(1208));
        assertFalse(binder.isEnabled(1203));
        QosState.setSwitch(8, false);
        assertEquals(-111, binder.getMode(rig.app));
        QosState.setSwitch(8, true);
        ConfigStore.writeString(rig.app, "enabledBindTypes", "7,18");
        assertEquals(-115, binder.getMode(rig.app));
        ConfigStore.writeString(rig.app, "enabledBindTypes", "7,8");
        rig.cm.setActiveNetworkInfo(rig.mobile);
        assertEquals(-102, binder.getMode(rig.app));
        assertEquals(-1, binder.getCount(rig.app));
    }

    @Test
    public void factoryMakesThirdNetworks() {
        FdReporter wifi = TunnelFactory.create(7);
        assertTrue(wifi instanceof ThirdWifiNetwork);
        assertEquals(7, wifi.getTimeout());
        assertEquals("TYPE_THIRD_WIFI", wifi.getLabel());
        assertTrue(wifi.isSupported(4));
        assertFalse(wifi.isSupported(3));
        // No vendor offers a third Wi-Fi here.
        assertEquals(-112, wifi.getMode(rig.app));
        assertEquals(0, wifi.getCount(rig.app));
        QosState.setSwitch(3, false);
        assertEquals(-111, wifi.getMode(rig.app));
        FdReporter mobile = TunnelFactory.create(8);
        assertTrue(mobile instanceof ThirdMobileNetType);
        assertEquals(8, mobile.getTimeout());
        assertEquals("TYPE_THIRD_MOBILE", mobile.getLabel());
    }

    @Test
    public void hybridFallsBackToSecondary() throws Exception {
        FdReporter hybrid = TunnelFactory.create(807);
        assertTrue(hybrid instanceof HybridNetworkBinding);
        assertEquals(3, hybrid.getCount(rig.app));
        assertEquals(0, (int) rig.whileAvailable(() -> hybrid.getMode(rig.app)));
        assertEquals(8, hybrid.getTimeout());
        assertSame(rig.cellular, hybrid.getNetwork());
    }

    @Test
    public void hybridRules() {
        HybridNetworkBinding first = new HybridNetworkBinding(fake(0, 7, 2), fake(-104, 8, 1));
        assertEquals(1, first.getCount(null));
        assertEquals(0, first.getMode(null));
        assertEquals(7, first.getTimeout());
        HybridNetworkBinding second = new HybridNetworkBinding(fake(-112, 7, 3), fake(-104, 8, 1));
        assertEquals(3, second.getCount(null));
        assertEquals(-104, second.getMode(null));
        assertEquals(8, second.getTimeout());
        assertEquals(1, second.getCount(null));
        HybridNetworkBinding alone = new HybridNetworkBinding(fake(-112, 7, 2), null);
        assertEquals(-109, alone.getMode(null));
        assertEquals(7, alone.getTimeout());
        assertEquals(-109, new HybridNetworkBinding(null, null).getMode(null));
    }

    @Test
    public void channelCacheKeepsOnePerType() throws Exception {
        QosState.setSwitch(8, false);
        FdReporter seven = NetworkChannelCache.getChannel(rig.app, 7);
        assertSame(seven, NetworkChannelCache.getChannel(rig.app, 7));
        for (int i = 0; i < 9; i++) {
            assertNotNull(NetworkChannelCache.getChannel(rig.app, i));
        }
        assertNull(NetworkChannelCache.getChannel(rig.app, -1));
        assertNull(NetworkChannelCache.getChannel(rig.app, 9));
    }

    /**
     * An FdReporter whose prepare answers mode, whose state answers count and type type.
     */
    private static FdReporter fake(int mode, int type, int count) {
        return (FdReporter) Proxy.newProxyInstance(FdReporter.class.getClassLoader(), new Class[]{FdReporter.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMode": return mode;
                        case "getCount": return count;
                        case "getTimeout": return type;
                        case "getLabel": return "T" + type;
                        default: return null;
                    }
                });
    }
}
