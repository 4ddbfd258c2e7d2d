package com.belmeno.mgpa.superframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.vendor.VendorKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendorDataObserverTest {
    private final List<String> events = new ArrayList<>();
    private final VendorDataObserver observer = VendorDataObserver.INSTANCE;

    static void resetObserver() throws Exception {
        for (String name : new String[]{"sIsFRCSupported", "sIsSRSupported", "sIsFRCEnabled", "sIsSREnabled"}) {
            set(name, false);
        }
        set("sAbilityListenerList", new ArrayList<VendorAbilityListener>());
        VendorDataObserver.INSTANCE.clear();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = VendorDataObserver.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        resetObserver();
        observer.subscribeSystemInfo(new VendorAbilityListener() {
            @Override
            public void isSupported(VendorAbilityType ability, int supported, String param) {
                events.add("support " + ability + " " + supported);
            }

            @Override
            public void switchStateChange(VendorAbilityType ability, int state, String param) {
                events.add("switch " + ability + " " + state);
            }
        });
    }

    @Test
    public void offerPublishesVendorAbilityAndQueuesPayload() {
        String support = "{\"isSupport\":\"true\"}";
        observer.offer(VendorKey.FrameInterpolation, support);
        observer.offer(VendorKey.SuperResolution, "{\"106\":{\"switchState\":\"true\"}}");
        assertEquals("support VendorFrameInterpolation " + SupportState.SUPPORTED.getState(), events.get(0));
        assertEquals("switch VendorSuperResolution " + SwitchState.ON.getState(), events.get(1));
        assertTrue(observer.isSupported(VendorAbilityType.VendorFrameInterpolation));
        assertEquals(support, observer.pollFirst(VendorKey.FrameInterpolation, 10));
        assertEquals("{\"106\":{\"switchState\":\"true\"}}", observer.pollFirst(VendorKey.SuperResolution, 10));
    }

    @Test
    public void offerOfBadOrOtherPayloads() {
        observer.subscribeSystemInfo(null);
        observer.offer(VendorKey.FrameInterpolation, "");
        observer.offer(VendorKey.FrameInterpolation, "not json");
        observer.offer(VendorKey.FrameInterpolation, "{\"other\":1}");
        assertTrue(events.isEmpty());
        assertEquals("", observer.pollFirst(VendorKey.FrameInterpolation, 10));
        assertEquals("not json", observer.pollFirst(VendorKey.FrameInterpolation, 10));

        observer.offer(VendorKey.SuperResolution, "{\"isSupport\":\"TRUE\"}");
        observer.offer(VendorKey.SuperResolution, "{\"switchState\":\"maybe\"}");
        assertEquals("support VendorSuperResolution " + SupportState.UNSUPPORTED.getState(), events.get(0));
        assertEquals("switch VendorSuperResolution " + SwitchState.OFF.getState(), events.get(1));
        assertFalse(observer.isSupported(VendorAbilityType.VendorSuperResolution));

        observer.offer(VendorKey.TEMPERATURE_LEVEL, "{\"isSupport\":\"true\"}");
        assertEquals(2, events.size());
        assertNull(observer.pollFirst(VendorKey.TEMPERATURE_LEVEL, 5000));
        observer.clear();
        assertNull(observer.pollFirst(VendorKey.FrameInterpolation, 0));
    }
}
