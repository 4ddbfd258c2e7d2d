package com.evrivel.unreal;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * ENGINE-J5: GameActivity loads the game's library through LibraryLoader, which tries to put its
 * hot-update folder first (TinkerLoadLibrary) and survives the library's absence.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderJobTest {
    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"init", "tinkerEnable"}) {
            Field f = LibraryLoader.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    @Test
    public void gameActivityLoadsGameLibrary() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir("ExternalLib", Context.MODE_PRIVATE);
        File stale = new File(dir, "libUnreal.so");
        assertTrue(stale.createNewFile());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, GameActivity.Get());
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExternalSo")) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("useDownloadSO=false"));
        assertTrue(log.toString(), log.contains("isShipping=false"));
        // Robolectric's class loader has no pathList to put the folder in.
        assertTrue(log.toString(), log.contains("Tinker installNativeLibraryPath fail"));
        assertTrue(log.toString(), log.get(log.size() - 2).startsWith("loadLibrary failed libName Unreal"));
        assertTrue(log.toString(), log.get(log.size() - 1).startsWith("loadLibrary retry failed libName Unreal"));
        assertFalse(stale.exists());
    }
}
