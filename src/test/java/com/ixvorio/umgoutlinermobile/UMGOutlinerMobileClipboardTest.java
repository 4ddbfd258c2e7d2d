package com.ixvorio.umgoutlinermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evrivel.unreal.GameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMGOutlinerMobileClipboardTest {
    private GameActivity activity;
    private File export;

    @Before
    public void setUp() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        export = new File(activity.getFilesDir(), "tree.txt");
        assertTrue(export.createNewFile());
    }

    @Test
    public void shareFileOpensChooserWithProviderUri() {
        assertTrue(UMGOutlinerMobileClipboard.shareFile(export.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.evrivel.game.umgoutlinermobile.fileprovider", uri.getAuthority());
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
    }

    @Test
    public void unavailableShareCopiesPathAndToasts() {
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(UMGOutlinerMobileClipboard.shareFile(export.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(export.getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Share unavailable - file path copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showToastOnTheActivity() {
        UMGOutlinerMobileClipboard.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPathsAndNoActivityReturnFalse() throws Exception {
        assertFalse(UMGOutlinerMobileClipboard.shareFile(""));
        assertFalse(UMGOutlinerMobileClipboard.shareFile(new File(activity.getFilesDir(), "none").getAbsolutePath()));
        assertFalse(UMGOutlinerMobileClipboard.shareFile(File.createTempFile("outside", ".txt").getAbsolutePath()));
        ActivityController<GameActivity> other = Robolectric.buildActivity(GameActivity.class).setup();
        other.destroy();
        assertFalse(UMGOutlinerMobileClipboard.shareFile(export.getAbsolutePath()));
    }
}
