package com.evrivel.unreal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.dx.deeplink.DeepLinkLibrary;
import com.fenvitix.auth.WhatsAppDeeplinkActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void freshProcess() throws Exception {
        Field done = StartupDiskCheck.class.getDeclaredField("PROCESS_STARTUP_DISK_CHECK_COMPLETED");
        done.setAccessible(true);
        ((AtomicBoolean) done.get(null)).set(false);
        Field link = DeepLinkLibrary.class.getDeclaredField("mLaunchDeepLink");
        link.setAccessible(true);
        link.set(null, null);
    }

    private static Intent waitForLaunch(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void enoughSpaceLaunchesGameActivity() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000000, 1000000, 1000000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent launch = waitForLaunch(splash);
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        assertSame(game, GameActivity.Get());
        assertTrue(StartupDiskCheck.isProcessStartupDiskCheckCompleted());
    }

    @Test
    public void lowSpaceDialogContinuesOrExits() throws Exception {
        ShadowStatFs.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertEquals("Free at least 1 GB.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        freshProcess();
        ShadowDialog.reset();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog = waitForDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    @Test
    public void linkGivenToTheLauncherReachesTheEngine() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000000, 1000000, 1000000);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent first = new Intent(Intent.ACTION_VIEW, Uri.parse("evrivelgame://game/open?x=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("from", "mail");
        assertEquals(SplashActivity.class.getName(), pm.resolveActivity(first, 0).activityInfo.name);
        Intent whatsApp = new Intent(Intent.ACTION_VIEW, Uri.parse("evrivelgame://intl/whatsapp?x=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WhatsAppDeeplinkActivity.class.getName(), pm.resolveActivity(whatsApp, 0).activityInfo.name);

        Intent launch = waitForLaunch(Robolectric.buildActivity(SplashActivity.class, first).setup().get());
        assertEquals("mail", launch.getStringExtra("from"));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, launch).setup();
        assertEquals("evrivelgame://game/open?x=1", DeepLinkLibrary.getLaunchDeepLink());
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evrivelgame://game/second")));
        assertEquals("evrivelgame://game/open?x=1", DeepLinkLibrary.getLaunchDeepLink());
        game.destroy();
        assertNull(GameActivity.Get());
    }
}
