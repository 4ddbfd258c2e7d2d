package com.evrivel.unreal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the game in the Android host that Robolectric provides: the launcher activity, the
 * start-up disk check (against this machine's free space) and the activity that comes up.
 * Run with: mvn -B -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        int freeBlocks = (int) Math.min(Integer.MAX_VALUE, files.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(files, freeBlocks, freeBlocks, freeBlocks);
        System.out.println("launcher: " + SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                System.out.println("low storage dialog: " + shadowOf(dialog).getMessage() + " -> Continue");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            System.out.println("disk check: " + item.msg);
        }
        if (next == null) {
            System.out.println("no activity was launched");
            return;
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        System.out.println("activity up: " + game.getClass().getName() + " (Get() returns it: " + (GameActivity.Get() == game) + ")");
    }
}
