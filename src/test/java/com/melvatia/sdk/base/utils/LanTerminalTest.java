package com.melvatia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.diag.AppContext;
import app.diag.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class LanTerminalTest {
    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void onWifiWithGateway(int gatewayNetOrder) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gatewayNetOrder;
        dhcp.netmask = Integer.reverseBytes(0xFFFFFF00);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @Test
    public void countsTerminalsOfTheGatewaySubnet() {
        // Loopback only: 127.0.0.1/24 stands for the LAN.
        onWifiWithGateway(Integer.reverseBytes(0x7F000001));
        ConfigStore.writeInt(app, "arpSwitch", 1);
        assertEquals("127.0.0.1", WifiUtil.getWifiGatewayIp(app));

        NetworkInfoUtils.RouterTerminalInfo info = NetworkInfoUtils.getRouterTerminalInfo(app, 50);
        assertEquals(254, info.availableIps);
        assertTrue(info.terminals > 1);
        assertEquals(info.terminals, NetworkInfoUtils.getTerminalCount());
    }

    @Test
    public void refusesWithoutContextWifiGatewayOrSwitch() {
        assertEquals(-2, NetworkInfoUtils.getRouterTerminalInfo(null, 4).terminals);
        assertEquals(-3, NetworkInfoUtils.getRouterTerminalInfo(app, 4).terminals);
        onWifiWithGateway(0);
        assertEquals(-4, NetworkInfoUtils.getRouterTerminalInfo(app, 4).terminals);
        onWifiWithGateway(Integer.reverseBytes(0x7F000001));
        NetworkInfoUtils.RouterTerminalInfo off = NetworkInfoUtils.getRouterTerminalInfo(app, 4);
        assertEquals(1, off.terminals);
        assertEquals(0, off.availableIps);
    }
}
