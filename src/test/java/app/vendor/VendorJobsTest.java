package app.vendor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;
import android.telephony.vturbo.VTurboNetworkManagerEx;

import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.vivo.vturbo.VTurboNddsNetworkCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;

import app.diag.AppContext;
import app.diag.AppSingleton;
import app.diag.AppSingleton2;
import app.diag.AuthChecker;
import app.diag.AuxNetworkManager;
import app.diag.ConfigStore;
import app.diag.SharedNetwork;
import app.vendor.VendorManager.Brand;

/**
 * DIAGA-J1 to J5: vendor detection, dual Wi-Fi per vendor, Vivo's dual cellular (over test
 * stand-ins of the firmware classes), Vivo's third Wi-Fi and settings pages.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what the vendor hands to the app's network callback. */
    static class Recorder extends ConnectivityManager.NetworkCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAvailable(Network network) {
            events.add("up:" + network);
        }

        @Override
        public void onLost(Network network) {
            events.add("lost:" + network);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        Field checkers = VendorManager.class.getDeclaredField("checkers");
        checkers.setAccessible(true);
        ((List<?>) checkers.get(null)).clear();
        DeviceInfo.brand = "robolectric";
        DeviceInfo.device = "robolectric";
        DeviceInfo.model = "robolectric";
        VTurboNetworkManagerEx.authResult = 0;
        VTurboNetworkManagerEx.usable = 0;
        VTurboNetworkManagerEx.registered = null;
    }

    @Test
    public void vendorBrandDetection() {
        ShadowBuild.setManufacturer("vivo");
        assertEquals(Brand.VIVO, VendorManager.getVendorBrand());
        ShadowBuild.setManufacturer(" Xiao Mi ");
        assertEquals(Brand.XIAO_MI, VendorManager.getVendorBrand());
        ShadowBuild.setManufacturer("acme");
        DeviceInfo.brand = "ZTE";
        assertEquals(Brand.ZTE, VendorManager.getVendorBrand());
        DeviceInfo.brand = "robolectric";
        ShadowBuild.setManufacturer("OPPO");
        assertEquals(Brand.OPPO, VendorManager.getVendorBrand());
        ShadowBuild.setManufacturer("");
        assertEquals(Brand.NONE, VendorManager.getVendorBrand());
        assertSame(AppSingleton.getInstance(), AppSingleton.getInstance());
        assertSame(AppSingleton2.getInstance(), AppSingleton2.getInstance());
        assertSame(AuxNetworkManager.getInstance(), AuxNetworkManager.getInstance());
        assertSame(SharedNetwork.getInstance(), SharedNetwork.getInstance());
        // A registered checker whose vendor config blocks this device turns every vendor off.
        ShadowBuild.setManufacturer("vivo");
        DeviceInfo.brand = "vivo";
        SharedNetwork.getInstance().register(new AuthChecker("1", "T"));
        assertEquals(Brand.VIVO, VendorManager.getVendorBrand());
        ConfigStore.writeString(app, "vendorConfig", "{\"block\":\"vivo\"}");
        assertEquals(Brand.NONE, VendorManager.getVendorBrand());
    }

    @Test
    public void dualWifiPerVendor() {
        ShadowBuild.setManufacturer("xiaomi");
        XiaomiVendor xiaomi = new XiaomiVendor() {
            @Override
            public boolean isDualWifiSupported(Context context) {
                return true;
            }
        };
        Recorder cb = new Recorder();
        assertFalse(xiaomi.requestAuxWifiNetwork(app, cb));
        Settings.System.putInt(app.getContentResolver(), "wifi_slave_on", 1);
        assertTrue(xiaomi.isDualWifiActive(app));
        assertTrue(xiaomi.requestAuxWifiNetwork(app, cb));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(cb));
        assertEquals(1, xiaomi.getTransportType(app));
        Settings.System.putString(app.getContentResolver(), "cloud_slave_wifi_support", "off");
        assertFalse(new XiaomiVendor().isDualWifiSupported(app));
        // The hidden WifiManager methods are absent here, and the framework refuses ZTE's transport.
        assertFalse(new VivoVendor().isDualWifiSupported(app));
        assertFalse(new ZteVendor().isDualWifiSupported(app));
        assertEquals(11, new VivoVendor().getTransportType(app));
        assertEquals(-128, new ZteVendor().getTransportType(app));
        DeviceInfo.brand = "zte";
        ZteVendor zte = new ZteVendor() {
            @Override
            public boolean isDualWifiSupported(Context context) {
                return true;
            }

            @Override
            protected boolean isDualWifiActive(Context context) {
                return true;
            }
        };
        assertFalse(zte.requestAuxWifiNetwork(app, new Recorder()));
    }

    @Test
    public void vivoDualCellularRegistersAndForwards() throws Exception {
        Network rmnet = ShadowNetwork.newInstance(55);
        VTurboNetworkManagerEx.networks.put("rmnet_data1", rmnet);
        VivoVendor vivo = new VivoVendor();
        Recorder cb = new Recorder();
        assertTrue(vivo.unregisterAuxCallback(app, cb));
        assertTrue(vivo.isAuxSupportedOnDevice(app));
        assertTrue(vivo.isDualWifiEnabled(app));
        VTurboNddsNetworkCallback events = VTurboNetworkManagerEx.registered;
        events.onNddsIfaceChanged("rmnet_data1", 0);
        assertEquals("rmnet_data1", preferredInterface());
        events.onNddsIfaceChanged("rmnet_data1", 1);
        assertEquals("", preferredInterface());
        events.onNddsIfaceChanged("rmnet_data1", 7);
        assertEquals("[up:" + rmnet + ", lost:" + rmnet + "]", cb.events.toString());
        assertTrue(vivo.requestWifiNetwork(app, cb));
        assertNull(VTurboNetworkManagerEx.registered);
        events.onNddsIfaceChanged("rmnet_data1", 0);
        assertEquals(2, cb.events.size());
        assertFalse(vivo.requestWifiNetwork(app, cb));
    }

    @Test
    public void vivoDualCellularRefusals() throws Throwable {
        VTurboNetworkManagerEx.authResult = 5;
        VivoVendor refused = new VivoVendor();
        assertFalse(refused.unregisterAuxCallback(app, new Recorder()));
        assertFalse(refused.isDualWifiEnabled(app));
        VTurboNetworkManagerEx.authResult = 0;
        assertFalse(refused.isAuxBlocked(app));
        VTurboNetworkManagerEx.usable = -4;
        VivoVendor switchedOff = new VivoVendor();
        assertTrue(switchedOff.isAuxBlocked(app));
        assertFalse(switchedOff.isAuxSupportedOnDevice(app));
        VTurboNetworkManagerEx.usable = -5;
        assertTrue(switchedOff.isAuxBlocked(app));
        assertTrue(switchedOff.isAuxSupportedOnDevice(app));
        assertFalse(switchedOff.isDualWifiEnabled(app));

        Recorder cb = new Recorder();
        VivoVendor.NetworkCallbackProxy handler = new VivoVendor.NetworkCallbackProxy(cb, "X");
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{VTurboNddsNetworkCallback.class}, handler);
        assertEquals(cb.hashCode(), proxy.hashCode());
        assertEquals("X@" + Integer.toHexString(cb.hashCode()), proxy.toString());
        assertTrue(proxy.equals(proxy));
        assertFalse(proxy.equals(cb));
        assertNull(handler.invoke(proxy, null, null));
        assertNull(handler.invoke(proxy, VTurboNddsNetworkCallback.class.getMethods()[0], new Object[]{"rmnet1"}));
        ((VTurboNddsNetworkCallback) proxy).onNddsIfaceChanged("rmnet9", 2);
        assertEquals("[up:null]", cb.events.toString());
        assertEquals("rmnet9", preferredInterface());
    }

    @Test
    public void vivoThirdWifiNeedsFirmwareSupport() {
        ShadowBuild.setManufacturer("vivo");
        VivoVendor vivo = new VivoVendor();
        Recorder cb = new Recorder();
        assertFalse(vivo.isBeingDetected(app));
        assertFalse(vivo.releaseAuxNetwork(app, cb));
        assertFalse(vivo.isAuxUsable(app));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(cb));
        assertFalse(SharedNetwork.getInstance().isReady(app));
        assertFalse(SharedNetwork.getInstance().registerNetworkCallback(app, cb));
    }

    @Test
    public void vivoOpensSettingsPages() {
        VivoVendor vivo = new VivoVendor();
        assertEquals(0, vivo.getMaxCount(app));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("vivo.settings.data_network_acceleration_setting", page.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(0, vivo.getMinCount(app));
        page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$VivoAuxiliaryWifiSettingsActivity", page.getComponent().getClassName());
        ContextWrapper refusing = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new SecurityException("no");
            }
        };
        assertEquals(-4, vivo.getMaxCount(refusing));
        assertEquals(-4, vivo.getMinCount(refusing));
    }

    private static String preferredInterface() throws Exception {
        Field f = NetworkInfoUtils.class.getDeclaredField("preferredInterface");
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
