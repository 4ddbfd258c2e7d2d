package com.melvatia.sdk.base.utils;

import static com.melvatia.sdk.base.utils.PermissionChecker.RequestType.REQ_TYPE_ALWAYS;
import static com.melvatia.sdk.base.utils.PermissionChecker.RequestType.REQ_TYPE_ONLY_CHANGE;
import static com.melvatia.sdk.base.utils.PermissionChecker.RequestType.REQ_TYPE_ONLY_ONCE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diag.AppContext;
import app.diag.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class PrivacySwitchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void switchDigitsGateRequestTypeAndLocation() {
        ConfigStore.writeInt(app, "wifiInfoSwitch", 11);
        assertTrue(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ALWAYS));

        ConfigStore.writeInt(app, "wifiInfoSwitch", 21);
        assertFalse(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ALWAYS));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ALWAYS));

        ConfigStore.writeInt(app, "wifiInfoSwitch", 2);
        assertFalse(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ALWAYS));
        assertTrue(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ONLY_ONCE));
        ConfigStore.writeInt(app, "wifiInfoSwitch", 3);
        assertTrue(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ONLY_CHANGE));
        assertFalse(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ALWAYS));
        ConfigStore.writeInt(app, "wifiInfoSwitch", 0);
        assertFalse(PermissionChecker.checkWifiInfoPermission(app, REQ_TYPE_ONLY_ONCE));
    }

    @Test
    public void legacySwitchesRuleWhenSwitchConfigIsOff() {
        ConfigStore.writeInt(app, "pcellSwitch", 0);
        ConfigStore.writeInt(app, "pcellSwitchLegacy", 11);
        assertFalse(PermissionChecker.checkPcellPermission(app, REQ_TYPE_ALWAYS));
        ConfigStore.writeInt(app, "switchConfigEnabled", 0);
        assertTrue(PermissionChecker.checkPcellPermission(app, REQ_TYPE_ALWAYS));
    }

    @Test
    public void storageAndLbsNeedSwitchAndGrant() {
        assertFalse(PermissionChecker.checkSdCardPermission(app));
        ConfigStore.writeInt(app, "sdCardSwitch", 1);
        assertFalse(PermissionChecker.checkSdCardPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionChecker.checkSdCardPermission(app));

        ConfigStore.writeInt(app, "lbsSwitch", 11);
        assertTrue(PermissionChecker.checkLbsPermission(app));
        assertFalse(PermissionChecker.checkPermissionGranted(null, Manifest.permission.READ_PHONE_STATE));
    }
}
