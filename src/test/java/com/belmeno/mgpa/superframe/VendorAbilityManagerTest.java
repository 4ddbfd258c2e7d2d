package com.belmeno.mgpa.superframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeno.mgpa.gradish.AppConfigHolder;
import com.belmeno.mgpa.gradish.VendorSyncHelper;
import com.belmeno.mgpa.superframe.service.ServiceManager;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VendorAbilityManagerTest.ShadowEngine.class, instrumentedPackages = "com.belmeno.mgpa.superframe")
public class VendorAbilityManagerTest {
    // Plays the engine's natives: records each call, answers 0.
    @Implements(VendorAbilityManager.class)
    public static class ShadowEngine {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void Initialize(boolean status) {
            calls.add("Initialize " + status);
        }

        @Implementation
        protected int SetMFRCState(boolean open) {
            calls.add("SetMFRCState " + open);
            return 0;
        }

        @Implementation
        protected void NotifySuperFrameInfoToGame(String json) {
            calls.add(json);
        }
    }

    private final VendorAbilityManager manager = new VendorAbilityManager();

    @Before
    public void setUp() throws Exception {
        ShadowEngine.calls.clear();
        Field states = ServiceManager.class.getDeclaredField("states");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
        VendorDataObserverTest.resetObserver();
        Field listener = ServiceManager.class.getDeclaredField("vendorListener");
        listener.setAccessible(true);
        VendorDataObserver.INSTANCE.subscribeSystemInfo((VendorAbilityListener) listener.get(null));
        Field type = VendorSyncHelper.class.getDeclaredField("vendorBridgeType");
        type.setAccessible(true);
        type.set(null, VendorBridgeType.OPPO);
        VendorBridgeManager.gameInfo.clear();
        AppConfigHolder.getInstance().config = new AppConfigHolder.Config();
    }

    @Test
    public void registerCallbackDelegateNotifiesGameAndSwitchesAbility() throws Exception {
        VendorAbilityType sr = VendorAbilityType.VendorSuperResolution;
        manager.registerCallbackDelegate();
        assertEquals("Initialize true", ShadowEngine.calls.get(0));
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), manager.isSupported(sr));

        VendorDataObserver.INSTANCE.offer(VendorKey.SuperResolution, "{\"isSupport\":\"true\"}");
        JSONObject supported = new JSONObject(ShadowEngine.calls.get(1));
        assertEquals(sr.getType(), supported.getInt("type"));
        assertEquals(VendorAbilityAction.IsSupported.getAction(), supported.getInt("action"));
        assertEquals(SupportState.SUPPORTED.getState(), supported.getInt("isSupported"));
        assertEquals(SuperFrameErrorCode.SUPPORTED.getCode(), manager.isSupported(sr));

        assertEquals(SuperFrameErrorCode.SUCCESS.getCode(), manager.setAbilityState(sr, SwitchState.ON));
        assertEquals("{\"switchState\":\"true\"}", VendorBridgeManager.gameInfo.get(VendorKey.SuperResolution.getKey()));
        VendorDataObserver.INSTANCE.offer(VendorKey.SuperResolution, "{\"switchState\":\"true\"}");
        JSONObject switched = new JSONObject(ShadowEngine.calls.get(2));
        assertEquals(VendorAbilityAction.SwitchStateChange.getAction(), switched.getInt("action"));
        assertEquals(SwitchState.ON.getState(), switched.getInt("switchState"));
        assertEquals(SwitchState.ON.getState(), manager.getAbilityState(sr));

        VendorDataObserver.INSTANCE.offer(VendorKey.SuperResolution, "{\"switchState\":\"false\"}");
        assertEquals(SwitchState.OFF.getState(), new JSONObject(ShadowEngine.calls.get(3)).getInt("switchState"));
        assertEquals(SwitchState.OFF.getState(), manager.getAbilityState(sr));
    }

    @Test
    public void abilityCallsOutsideVendorSupport() throws Exception {
        try {
            manager.registerCallback(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Initialize true", ShadowEngine.calls.get(0));
        }
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(),
                manager.setAbilityState(VendorAbilityType.VendorFrameInterpolation, SwitchState.ON));
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), manager.setAbilityState(VendorAbilityType.UNKNOWN, SwitchState.ON));
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), manager.isSupported(VendorAbilityType.UNKNOWN));
        assertTrue(VendorBridgeManager.gameInfo.isEmpty());
        assertEquals(SwitchState.OFF.getState(), manager.getAbilityState(VendorAbilityType.VendorFrameInterpolation));

        manager.setAbilityState(VendorAbilityType.MTKFRC.getType(), 7);
        assertEquals("SetMFRCState false", ShadowEngine.calls.get(1));

        JSONObject status = new JSONObject(new VendorAbilityStatus(VendorAbilityType.VendorSuperResolution, VendorAbilityAction.IsSupported).toJson());
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), status.getInt("isSupported"));
        assertEquals(SwitchState.OFF.getState(), status.getInt("switchState"));
        assertEquals("", status.getString("param"));

        assertArrayEquals(new byte[0], manager.getMFRCLicense());
        AppConfigHolder.getInstance().config.mfrcLicense = new byte[]{1, 2};
        assertArrayEquals(new byte[]{1, 2}, manager.getMFRCLicense());
    }
}
