package com.dx.keepalive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class AppKeepAliveServiceTest {
    @Test
    public void keepAliveRunsAsShortServiceUntilTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        AppKeepAliveService.SetEnabled(app, true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppKeepAliveService.class.getName(), started.getComponent().getClassName());

        ServiceController<AppKeepAliveService> controller =
            Robolectric.buildService(AppKeepAliveService.class, started).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        assertEquals(1002, service.getLastForegroundNotificationId());
        assertEquals("app_keep_alive_payment", notification.getChannelId());
        assertEquals("Payment is in progress", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE, controller.get().getForegroundServiceType());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());

        AppKeepAliveService.SetEnabled(app, true);
        assertNotNull(shadowOf(app).getNextStartedService());
        AppKeepAliveService.SetEnabled(app, false);
        assertEquals(AppKeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startWithoutEnableStopsAtOnce() {
        AppKeepAliveService.SetEnabled(RuntimeEnvironment.getApplication(), false);
        ServiceController<AppKeepAliveService> controller =
            Robolectric.buildService(AppKeepAliveService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }
}
