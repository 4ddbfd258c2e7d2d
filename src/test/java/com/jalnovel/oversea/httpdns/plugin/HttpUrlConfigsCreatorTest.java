package com.jalnovel.oversea.httpdns.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovel.oversea.httpdns.cloud.OverseaCloud;
import com.jalnovel.oversea.httpdns.core.config.ConfigManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfig;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlConfigsCreatorTest {
    private static final String JSON = "[{\"ip\":\"127.0.0.1:8443\",\"id\":\"o1\",\"t\":\"k1\"}]";

    @Test
    public void configsAreBuiltFromSettingsAndTokens() {
        ConfigManager.setDnsId("d1");
        ConfigManager.setDnsKey("k1");
        HttpUrlConfigs inner = HttpUrlConfigsCreator.createInnerDnsConfigs("127.0.0.1:8053");
        HttpUrlConfig config = inner.mConfigs.get(0);
        assertEquals("127.0.0.1:8053", config.mAddr);
        assertEquals("k1", config.key);
        assertFalse(config.isHttps());
        assertEquals(2, inner.mFrom);
        assertEquals("127.0.0.1", HttpUrlConfigsCreator.createInnerDnsConfigs("127.0.0.1").mConfigs.get(0).mAddr);

        OverseaCloud.setOverseaToken("1-h1-" + JSON);
        HttpUrlConfigs oversea = HttpUrlConfigsCreator.createOverseaConfigs("app1", 1000, "");
        assertTrue(oversea.mConfigs.get(0).isHttps());
        assertEquals(2, oversea.mFrom);
        assertEquals("127.0.0.1:8443", oversea.mConfigs.get(0).mAddr);

        HttpUrlConfigs recursive = HttpUrlConfigsCreator.createRecursiveConfigs("1-h2-" + JSON);
        assertEquals(2, recursive.mFrom);
        assertFalse(recursive.mConfigs.get(0).isHttps());
    }

    @Test
    public void missingOrBadTokensGiveNoConfigs() {
        assertNull(HttpUrlConfigsCreator.createInnerDnsConfigs(""));
        OverseaCloud.setOverseaToken("");
        assertNull(HttpUrlConfigsCreator.createOverseaConfigs("app1", 1000, ""));
        assertNull(HttpUrlConfigsCreator.createRecursiveConfigs(""));
        assertNull(HttpUrlConfigsCreator.createRecursiveConfigs("1-h2-[]"));
    }
}
