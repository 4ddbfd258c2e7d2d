package com.melvatia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.List;

import app.diag.AppContext;

@RunWith(RobolectricTestRunner.class)
public class InterfaceMapTest {
    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfoUtils.setPreferredInterface("");
    }

    @After
    public void tearDown() {
        NetworkInfoUtils.setPreferredInterface("");
    }

    private static NetworkInfo info(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private Network add(int netId, int type, String ifName, String ip, int prefix, String gateway) throws Exception {
        Network network = ShadowNetwork.newInstance(netId);
        shadowOf(cm).addNetwork(network, info(type));
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName(ifName);
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName(ip), prefix));
        if (gateway != null) {
            lp.addRoute(new RouteInfo(InetAddress.getByName(gateway)));
        }
        lp.setDnsServers(List.of(InetAddress.getByName("10.1.2.53")));
        shadowOf(cm).setLinkProperties(network, lp);
        return network;
    }

    @Test
    public void interfaceMapVpnDnsAndGateway() throws Exception {
        add(7, ConnectivityManager.TYPE_WIFI, "wlan0", "10.1.2.3", 24, "10.1.2.1");
        add(8, ConnectivityManager.TYPE_VPN, "tun0", "10.8.0.2", 32, null);
        add(9, ConnectivityManager.TYPE_MOBILE, "rmnet0", "10.64.0.5", 30, "10.64.0.6");

        NetworkInfoUtils.DtTypeInfo dt = NetworkInfoUtils.getDtTypeInfo(app);
        assertEquals(1 | 2 | 4, dt.dtTypeMask);
        assertEquals("10.1.2.3", dt.wifiInfo.ip);
        assertEquals(24, dt.wifiInfo.prefixLength);
        assertEquals("10.1.2.1", dt.wifiInfo.gatewayIp);
        assertEquals("wlan0", dt.wifiInfo.interfaceName);
        assertEquals(7, NetworkInfoUtils.getWifiNetId(app));

        assertEquals("10.8.0.2", NetworkInfoUtils.getVpnIp(app));
        assertTrue(NetworkInfoUtils.isVpnOpen(app, "CHECK_ALL_VPN_IP"));
        assertTrue(NetworkInfoUtils.isVpnOpen(app, "x 10.8.0.2 y"));
        assertFalse(NetworkInfoUtils.isVpnOpen(app, "1.1.1.1"));

        assertEquals("10.64.0.6", TelephonyUtils.getGatewayIp(app));
        NetworkInfoUtils.setPreferredInterface("rmnet0");
        dt = NetworkInfoUtils.getDtTypeInfo(app);
        assertEquals(256, dt.dtTypeMask & (256 | 2));
        assertEquals("10.64.0.5", dt.mobileAuxInfo.ip);

        shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI));
        assertEquals("10.1.2.3", NetworkInfoUtils.getDtIp(app));
        if (cm.getLinkProperties(cm.getActiveNetwork()) == null) {
            LinkProperties lp = new LinkProperties();
            lp.setDnsServers(List.of(InetAddress.getByName("10.1.2.53")));
            shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        }
        assertEquals("10.1.2.53", NetworkInfoUtils.getDnsServerIp(app));
    }

    @Test
    public void missingDataGivesEmptyValues() {
        assertEquals(0, NetworkInfoUtils.getDtTypeInfo(null).dtTypeMask);
        assertEquals(0, NetworkInfoUtils.getDtTypeInfo(app).dtTypeMask);
        assertEquals("0", NetworkInfoUtils.getVpnIp(app));
        assertEquals("0.0.0.0", TelephonyUtils.getGatewayIp(app));
        assertEquals("0.0.0.0", NetworkInfoUtils.getGatewayAddress(null, 4));
        assertEquals("0", NetworkInfoUtils.getNetworkAddress(app, 5));
        assertEquals(0, NetworkInfoUtils.getNetIdFromNetwork(
                NetworkInfoUtils.selectNetworkByType(NetworkInfoUtils.getDtTypeInfo(app), 3)));
    }
}
