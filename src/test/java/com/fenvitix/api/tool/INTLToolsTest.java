package com.fenvitix.api.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvitix.PluginHost;
import com.fenvitix.api.INTLSDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class INTLToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PluginHost host;

    /** The installed package's file is the platform's; this activity points it at a test APK. */
    public static class ApkActivity extends Activity {
        static String apkPath;

        @Override
        public String getPackageCodePath() {
            return apkPath;
        }
    }

    public static class Target {
        static Intent received;

        private void handle(Intent data) {
            received = data;
        }
    }

    @Before
    public void setUp() {
        host = new PluginHost();
        Target.received = null;
    }

    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.closeEntry();
            if (comment != null) zip.setComment(comment);
        }
        return out.toByteArray();
    }

    /** A v2 layout: an APK Signing Block holding the channel pair, right before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, String channel) {
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int cd = eocd.getInt(zip.length - 22 + 16);
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        int size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        apk.putInt(apk.capacity() - 22 + 16, cd + block.capacity());
        return apk.array();
    }

    private String channelOf(byte[] apk, String v2) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), apk);
        ApkActivity.apkPath = file.getPath();
        INTLSDK.initialize(Robolectric.buildActivity(ApkActivity.class).setup().get());
        host.config("INTL_V2_SIGN_ENABLE", v2);
        return INTLTools.getConfigChannelID("test");
    }

    @Test
    public void channelIdFromSigningBlockOrZipComment() throws Exception {
        assertEquals("ch-v2", channelOf(withSigningBlock(zip(null), "ch-v2"), "1"));
        assertEquals("ch-v1", channelOf(zip("ch-v1"), "0"));
    }

    @Test
    public void channelIdDefaultsWhenNothingIsWritten() throws Exception {
        assertEquals("00000000", channelOf(zip("ch-v1"), "1"));
        assertEquals("00000000", channelOf(zip(null), "0"));
        assertEquals("00000000", channelOf("not a zip".getBytes(StandardCharsets.UTF_8), "1"));
        assertEquals("00000000", channelOf("not a zip".getBytes(StandardCharsets.UTF_8), "0"));
    }

    @Test
    public void smallTools() {
        assertFalse(INTLTools.hasTriedAutoLoginAfterReInstall());
        assertTrue(INTLTools.hasTriedAutoLoginAfterReInstall());

        INTLTools.openDeepLink("game://open/1");
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("game://open/1"), view.getData());

        Intent data = new Intent("x");
        INTLTools.invokeMethod(Target.class.getName(), "handle", data);
        assertEquals(data, Target.received);

        String json = "{\"block_event_keys\":{\"Firebase\":[\"a\",\"c\"]}}";
        Bundle params = new Bundle();
        params.putString("a", "1");
        params.putString("b", "2");
        params.putString("c", "3");
        INTLTools.removeBlockKeysFromEventParams(params, json, "Firebase");
        assertEquals(Collections.singleton("b"), params.keySet());
        assertEquals(Arrays.asList("a", "c"), INTLTools.parseAnalyticsBlockKeysFromExtraJson(json, "Firebase"));

        host.install("jp.naver.line.android", "1");
        assertTrue(INTLTools.isAppInstalled(host.activity, "jp.naver.line.android"));
        assertEquals("1.31.01.755", INTLTools.getSDKVersion());

        assertNull(INTLAuthDataBlockStore.instanceForRead().readAuthDataFromBlockStore("auth"));
        INTLTools.saveAuthDataToBlockStore(new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, INTLAuthDataBlockStore.instanceForRead().readAuthDataFromBlockStore("auth"));
    }

    @Test
    public void toolsRefuseMissingInput() {
        INTLTools.removeBlockKeysFromEventParams(null, "{}", "Firebase");
        assertTrue(INTLTools.parseAnalyticsBlockKeysFromExtraJson("not json", "Firebase").isEmpty());
        assertTrue(INTLTools.parseAnalyticsBlockKeysFromExtraJson(null, "Firebase").isEmpty());
        assertFalse(INTLTools.isAppInstalled(host.activity, "com.not.installed"));
        assertFalse(INTLTools.isAppInstalled(host.activity, null));
        INTLTools.invokeMethod("com.not.There", "handle", new Intent());
        assertNull(Target.received);

        PluginHost.set(INTLSDK.class, "sActivity", null);
        assertFalse(INTLTools.hasTriedAutoLoginAfterReInstall());
        INTLTools.openDeepLink("game://open/2");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertFalse(INTLAuthDataBlockStore.instanceForSave(new byte[]{1}).saveAuthDataToBlockStore());
    }
}
