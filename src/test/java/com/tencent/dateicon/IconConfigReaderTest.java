package com.tencent.dateicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IconConfigReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's context, with assets holding only the given icon_config.txt (none when text is null). */
    static Context withConfig(File dir, String text) throws Exception {
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        if (text != null) {
            File apk = new File(dir, "config.apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/icon_config.txt"));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        }
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static String aliasOn(IconConfigReader reader, int year, int month, int day) {
        DateIconConfig config = reader.getConfigForDate(year, month, day);
        return config == null ? null : config.getAlias();
    }

    @Test
    public void shippedConfigMatchesYearlyCrossYearAndFixedYearEntries() {
        IconConfigReader reader = new IconConfigReader(RuntimeEnvironment.getApplication());
        assertTrue(reader.loadConfig());
        assertEquals(3, reader.getConfigCount());
        // yearly, both ends inclusive
        assertNull(aliasOn(reader, 2031, 12, 23));
        assertEquals("Christmas", aliasOn(reader, 2031, 12, 24));
        assertEquals("Christmas", aliasOn(reader, 2031, 12, 26));
        assertNull(aliasOn(reader, 2031, 12, 27));
        // yearly range across the year's end
        assertNull(aliasOn(reader, 2031, 12, 29));
        assertEquals("Newyear", aliasOn(reader, 2031, 12, 31));
        assertEquals("Newyear", aliasOn(reader, 2032, 1, 5));
        assertNull(aliasOn(reader, 2032, 1, 6));
        // bound to 2026 only
        assertEquals("Default", aliasOn(reader, 2026, 1, 20));
        assertNull(aliasOn(reader, 2027, 1, 20));
        assertNull(aliasOn(reader, 2026, 6, 15));
    }

    @Test
    public void badLinesAreSkippedFirstEntryWinsAndReloadReplaces() throws Exception {
        IconConfigReader reader = new IconConfigReader(withConfig(tmp.getRoot(),
                "# comment\n\n"
                + "2025-12-31~2026-01-02 | newyear | 跨年\n"
                + "01-01 | Christmas | 元旦\n"
                + "just text\n"
                + "13-01 | Christmas | bad month\n"
                + "12-01~2026-12-02 | Christmas | mixed\n"
                + "12-0x | Christmas | bad day\n"
                + "12-01 |  | no alias\n"));
        assertTrue(reader.loadConfig());
        assertTrue(reader.loadConfig());
        assertEquals(2, reader.getConfigCount());
        assertEquals("MainActivityNewyear", reader.getConfigForDate(2026, 1, 1).getComponentAlias());
        assertEquals("Christmas", aliasOn(reader, 2027, 1, 1));
        assertNull(aliasOn(reader, 2025, 12, 30));
        assertEquals("newyear", aliasOn(reader, 2025, 12, 31));
        assertNull(aliasOn(reader, 2026, 1, 3));
    }

    @Test
    public void missingAssetLoadsNothing() throws Exception {
        IconConfigReader reader = new IconConfigReader(withConfig(tmp.getRoot(), null));
        assertFalse(reader.loadConfig());
        assertEquals(0, reader.getConfigCount());
        assertTrue(reader.getAllConfigs().isEmpty());
        assertNull(reader.getConfigForDate(2031, 12, 25));
    }
}
