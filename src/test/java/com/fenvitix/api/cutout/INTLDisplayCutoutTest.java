package com.fenvitix.api.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.tool.INTLTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class INTLDisplayCutoutTest {

    @Test
    public void cutoutObserverGetsTheCurrentActivitysScreen() {
        PluginHost host = new PluginHost();
        List<INTLCutoutResult> got = new ArrayList<>();
        INTLTools.setCutoutObserver(got::add);
        INTLTools.loadDisplayCutoutData();

        DisplayMetrics metrics = new DisplayMetrics();
        host.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        INTLCutoutResult r = got.get(0);
        assertEquals(1, got.size());
        assertEquals(603, r.method_id_);
        assertEquals(0, r.ret_code_);
        assertFalse(r.hasCutout_);
        assertNull(r.cutoutRects_);
        assertEquals(metrics.widthPixels, r.screenWidth_);
        assertEquals(metrics.heightPixels, r.screenHeight_);
        assertEquals(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), r.safeArea_);

        PluginHost.set(INTLSDK.class, "sActivityCur", null);
        INTLTools.loadDisplayCutoutData();
        assertEquals(1000, got.get(1).ret_code_);
    }
}
