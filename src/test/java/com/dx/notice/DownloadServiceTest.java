package com.dx.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /** Plays the engine's natives: counts the ticks and the quota call. */
    public static class EngineDownloadService extends DownloadService {
        static int ticks;
        static int exhausted;

        @Override
        public void nativeBackgroundTick() {
            ticks++;
        }

        @Override
        public void nativeOnFgsQuotaExhausted() {
            exhausted++;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DownloadService.NotifyAppForegrounded();
        EngineDownloadService.ticks = 0;
        EngineDownloadService.exhausted = 0;
    }

    private ServiceController<EngineDownloadService> start(String title) {
        DownloadService.StartService(app, title);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(title, intent.getStringExtra("title"));
        return Robolectric.buildService(EngineDownloadService.class, intent).create().startCommand(0, 1);
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1001);
    }

    @Test
    public void downloadShowsProgressAndCompletes() {
        ServiceController<EngineDownloadService> controller = start("Res Pack");
        assertEquals(1001, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, controller.get().getForegroundServiceType());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(DownloadService.IsRunning());

        DownloadService.UpdateNotification("50%", true, 0.5f);
        assertEquals("50%", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(50, shown().extras.getInt(Notification.EXTRA_PROGRESS));
        DownloadService.UpdateNotification("over", true, 1.5f);
        assertEquals(100, shown().extras.getInt(Notification.EXTRA_PROGRESS));

        DownloadService.CompleteAndStopForeground("Done");
        Intent complete = shadowOf(app).getNextStartedService();
        assertEquals("com.dx.notice.ACTION_COMPLETE", complete.getAction());
        controller.withIntent(complete).startCommand(0, 2);
        assertEquals("Done", shown().extras.getString(Notification.EXTRA_TEXT));
        assertTrue((shown().flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(DownloadService.IsRunning());

        DownloadService.StopService(app);
        assertEquals("com.dx.notice.ACTION_STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void engineTicksUntilTheThreeHourQuota() {
        ServiceController<EngineDownloadService> controller = start("Big");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(EngineDownloadService.ticks > 20);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertEquals(1, EngineDownloadService.exhausted);
        assertFalse(DownloadService.IsRunning());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        DownloadService.StartService(app, "again");
        assertNull(shadowOf(app).getNextStartedService());
        DownloadService.NotifyAppForegrounded();
        DownloadService.StartService(app, "again");
        assertNotNull(shadowOf(app).getNextStartedService());
        controller.destroy();
    }

    @Test
    public void helpersWithoutServiceOrContextDoNothing() {
        assertFalse(DownloadService.EnsureNotificationChannel(null));
        DownloadService.StartService(null, "x");
        DownloadService.UpdateNotification("x", true, 0.1f);
        assertNull(shown());
        assertFalse(DownloadService.IsRunning());
    }

    @Test
    public void missingEngineStopsTheService() {
        DownloadService.StartService(app, "no engine");
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
            shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
