package app.diag;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void cloudValuesAreReadThroughTheStore() {
        assertEquals(60000, NetworkNames.getMaxLoopTimeout());
        ConfigStore.writeInt(app, "maxLoopTimeout", 2000);
        ConfigStore.writeString(app, "exportIp", "127.0.0.1");
        ConfigStore.writeLong(app, "oneAssistMask", 1L << 40);
        assertEquals(2000, NetworkNames.getMaxLoopTimeout());
        assertEquals("127.0.0.1", ExportConfig.getExportIp());
        assertEquals(1L << 40, NetworkNames.getOneAssistMask());
        ConfigStore.writeString(app, "enabledBindTypes", "7,12");
        assertEquals(true, NetworkNames.getEnabledBindTypes().contains("12"));
        assertEquals(false, NetworkNames.getEnabledBindTypes().contains("1"));
        assertEquals(2000, app.getSharedPreferences("MNA_CONFIG_SP", Context.MODE_PRIVATE).getInt("maxLoopTimeout", 0));
    }

    @Test
    public void splitStringsAndKeepRules() {
        assertEquals("b", ConfigStore.readSplitString(app, "k2", "a,b,c", 1, ","));
        ConfigStore.writeString(app, "k2", "x,,z");
        assertEquals("b", ConfigStore.readSplitString(app, "k2", "a,b,c", 1, ","));
        assertEquals("z", ConfigStore.readSplitString(app, "k2", "a,b,c", 2, ","));
        assertEquals("", ConfigStore.readSplitString(app, "k2", "a,b,c", 5, ","));
        assertEquals("a", ConfigStore.readSplitString(null, "k2", "a|b", 0, "\\|"));

        ConfigStore.writeString(app, "s", "old");
        ConfigStore.writeStringIfNotEmpty(app, "s", "");
        assertEquals("old", ConfigStore.readString(app, "s", "d"));
        ConfigStore.removeKey(app, "s");
        assertEquals("d", ConfigStore.readString(app, "s", "d"));
    }

    @Test
    public void wrongTypeOrNoContextGivesTheDefault() {
        ConfigStore.writeString(app, "n", "text");
        assertEquals(7, ConfigStore.readInt(app, "n", 7));
        assertEquals(8L, ConfigStore.readLong(app, "n", 8L));
        assertEquals(9, ConfigStore.readInt(null, "n", 9));
        ConfigStore.writeInt(null, "m", 1);
        assertEquals(0, ConfigStore.readInt(app, "m", 0));
    }
}
