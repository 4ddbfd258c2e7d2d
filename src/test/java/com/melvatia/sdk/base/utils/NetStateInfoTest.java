package com.melvatia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import app.diag.AppContext;
import app.diag.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class NetStateInfoTest {
    private static final String SNAPSHOT = "4;wlan0,100,3,1,1500,-60,4;460_01_678_12345,-100,2,-100,-10,3,5";
    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        MobileSignalTest.resetTelephonyState();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setActive(int type, int subtype) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mobileSnapshotCarriesSignalAndCell() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setNetworkOperator("46001");
        shadowOf(tm).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setCi(12345).setTac(678).setBands(new int[]{3}).build()).build()));
        ConfigStore.writeInt(app, "mobileInfoSwitch", 11);
        ConfigStore.writeInt(app, "pcellSwitch", 11);
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder()
                .setRsrp(-100).setRsrq(-10).setRssnr(20).setCqi(5).build();
        TelephonyUtils.handleCellSignalStrengths(null, List.of(lte));
        setActive(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        NetworkInfoUtils.NetStateInfo info = NetworkInfoUtils.getDtInfo(app);
        assertEquals(3, info.dtType);
        assertEquals("-1", info.ifaceName);
        assertEquals("460_01_678_12345," + "-100,2,-100,-10,3,5",
                info.toString().substring(info.toString().lastIndexOf(';') + 1));
        assertEquals("3_-1", info.ifaceAuxTag);
    }

    @Test
    public void wifiSnapshotCarriesAccessPoint() {
        ConfigStore.writeInt(app, "wifiInfoSwitch", 11);
        ConfigStore.writeInt(app, "bssidSwitch", 11);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setRssi(-60);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifiInfo);
        setActive(ConnectivityManager.TYPE_WIFI, 0);

        NetworkInfoUtils.NetStateInfo info = NetworkInfoUtils.getDtInfo(app);
        assertEquals(4, info.dtType);
        assertEquals("00:11:22:33:44:55", info.ifaceName);
        assertEquals(-60, info.ifaceSpeed);
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), info.ifaceFlags);
    }

    @Test
    public void parseRestoresWhatToStringWrites() {
        NetworkInfoUtils.NetStateInfo info = NetworkInfoUtils.NetStateInfo.parse(SNAPSHOT);
        assertEquals(4, info.dtType);
        assertEquals("wlan0", info.ifaceName);
        assertEquals(100, info.ifaceSpeed);
        assertEquals("460_01_678_12345", info.ifaceAuxName);
        assertEquals(5, info.ifaceAuxLevel);
        assertEquals(SNAPSHOT, info.toString());
    }

    @Test
    public void badSnapshotTextKeepsDefaults() {
        assertEquals(-1, NetworkInfoUtils.NetStateInfo.parse(null).dtType);
        NetworkInfoUtils.NetStateInfo shortText = NetworkInfoUtils.NetStateInfo.parse("4;a");
        assertEquals(-1, shortText.dtType);
        assertEquals(65535, shortText.ifaceAuxLevel);
        NetworkInfoUtils.NetStateInfo badNumber = NetworkInfoUtils.NetStateInfo.parse("4;wlan0,x,1,1,1,1,1;b,1,1,1,1,1,1");
        assertEquals(4, badNumber.dtType);
        assertEquals("wlan0", badNumber.ifaceName);
        assertEquals(65535, badNumber.ifaceSpeed);
        assertEquals("-1", badNumber.ifaceAuxName);
    }
}
