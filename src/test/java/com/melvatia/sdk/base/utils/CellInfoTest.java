package com.melvatia.sdk.base.utils;

import static com.melvatia.sdk.base.utils.PermissionChecker.RequestType.REQ_TYPE_ALWAYS;
import static com.melvatia.sdk.base.utils.PermissionChecker.RequestType.REQ_TYPE_ONLY_ONCE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

import app.diag.AppContext;
import app.diag.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class CellInfoTest {
    private Application app;
    private TelephonyManager tm;

    private static CellInfo lte(boolean registered, int ci) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setCi(ci).setTac(678).setBands(new int[]{3}).build()).build();
    }

    @Before
    public void setUp() throws Exception {
        MobileSignalTest.resetTelephonyState();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setNetworkOperator("46001");
        shadowOf(tm).setAllCellInfo(List.of(lte(true, 12345)));
        ConfigStore.writeInt(app, "mobileInfoSwitch", 11);
    }

    @Test
    public void phoneCellStringFromCellIdentity() {
        ConfigStore.writeInt(app, "pcellSwitch", 11);
        assertEquals("460_01_678_12345", TelephonyUtils.getPhoneCellInfo(app, REQ_TYPE_ALWAYS));
        TelephonyUtils.LacCidPair last = TelephonyUtils.getLastLacCid();
        assertEquals(12345, last.main.cid);
        assertEquals(3, last.main.cellInfoType);
        assertEquals("3", last.main.bands);
    }

    @Test
    public void phoneCellStringIsGatedByThePcellSwitch() {
        ConfigStore.writeInt(app, "wifiInfoSwitch", 11);
        ConfigStore.writeInt(app, "pcellSwitch", 0);
        assertEquals("460_01_-2_-2", TelephonyUtils.getPhoneCellInfo(app, REQ_TYPE_ONLY_ONCE));
        NetworkChangeReceiver.getInstance().phoneCellInfo = "460_01_1_2";
        assertEquals("460_01_1_2", TelephonyUtils.getPhoneCellInfo(app, REQ_TYPE_ALWAYS));
        ConfigStore.writeInt(app, "pcellSwitch", 12);
        assertEquals("460_01_678_12345", TelephonyUtils.getPhoneCellInfo(app, REQ_TYPE_ONLY_ONCE));
    }

    @Test
    public void subscriptionCountsNeedPhoneStatePermission() {
        assertEquals("-2_-2", TelephonyUtils.getSubscriptionCounts(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("1_2", TelephonyUtils.getSubscriptionCounts(app));
    }

    @Test
    public void unusableCellDataIsSkipped() {
        shadowOf(tm).setNetworkOperator("");
        assertEquals("-1_-1_-1_-1", TelephonyUtils.getPhoneCellInfo(app, REQ_TYPE_ALWAYS));
        assertEquals(-1, TelephonyUtils.parseLacCidFromCellInfos(null, REQ_TYPE_ALWAYS).main.cid);
        TelephonyUtils.LacCidPair pair = TelephonyUtils.parseLacCidFromCellInfos(
                List.of(lte(false, 111), lte(true, 222)), REQ_TYPE_ALWAYS);
        assertEquals(222, pair.main.cid);
        assertEquals(-1, pair.backup.cid);
        TelephonyUtils.LacCidPair cached = TelephonyUtils.getLastLacCid();
        TelephonyUtils.setLastLacCid(null);
        assertEquals(cached.main.cid, TelephonyUtils.getLastLacCid().main.cid);
        assertEquals(-1, TelephonyUtils.toLacCidItem(null).cid);
    }
}
