package com.vallera.oversea.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;

import com.vallera.oversea.business.payhub.gwallet.New.CTIIntroInfo;
import com.vallera.oversea.business.payhub.gwallet.New.WrapperBillingResult;
import com.vallera.oversea.comm.IabBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {
    @Test
    public void receiverRegistrarRegisters() {
        Application app = RuntimeEnvironment.getApplication();
        IabBroadcastReceiver receiver = new IabBroadcastReceiver();
        ReceiverRegistrar.registerReceiver(app, receiver, new IntentFilter("com.evrivel.game.PURCHASES_UPDATED"));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == receiver && w.intentFilter.hasAction("com.evrivel.game.PURCHASES_UPDATED")));
    }

    @Test
    public void errorLoggerAppendsAndLogs() {
        StringBuilder sb = new StringBuilder("pay failed: ");
        ErrorLogger.logError(new Exception("boom"), sb, "PayTag");
        assertEquals("pay failed: boom", sb.toString());
        assertEquals("pay failed: boom", ShadowLog.getLogsForTag("PayTag").get(0).msg);
    }

    @Test
    public void forwardingCallbackForwards() {
        List<String> got = new ArrayList<>();
        new ForwardingCallback((com.vallera.oversea.api.request.ICTIProductInfoCallback) got::add).callback("info");
        CTIIntroInfo intro = new CTIIntroInfo();
        intro.infoCallback = got::add;
        new ForwardingCallback(intro).onIabSetupFinished(new WrapperBillingResult());
        assertEquals(List.of("info", "queryServerInfo productId is null !!!"), got);
    }
}
