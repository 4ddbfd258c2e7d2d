package com.mh.systemshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evrivel.unreal.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MHSystemShareLibraryTest.EngineShare.class, instrumentedPackages = "com.mh.systemshare")
public class MHSystemShareLibraryTest {
    /** Plays the engine's native result handler: records each result. */
    @Implements(MHSystemShareLibrary.class)
    public static class EngineShare {
        static final List<String> results = new CopyOnWriteArrayList<>();

        @Implementation
        public static void nativeOnShareResult(int status, String channel, String message) {
            results.add(status + "|" + channel + "|" + message);
        }
    }

    private GameActivity activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per process; each test has its own data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        EngineShare.results.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Intent sharedIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private String waitForResult() throws InterruptedException {
        for (int i = 0; i < 250 && EngineShare.results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return EngineShare.results.get(0);
    }

    @Test
    public void shareTextOpensChooser() {
        assertTrue(MHSystemShareLibrary.startShareText("T", "C"));
        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        assertEquals("C", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("1|system|", EngineShare.results.get(0));
    }

    @Test
    public void shareWebJoinsContentAndUrl() {
        assertTrue(MHSystemShareLibrary.startShareWeb("T", "look", "https://example.invalid/p"));
        assertEquals("look\nhttps://example.invalid/p", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1|system|", EngineShare.results.get(0));
    }

    @Test
    public void shareLocalImageThroughFileProvider() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertTrue(MHSystemShareLibrary.startShareImage("C", image.getAbsolutePath()));
        assertEquals("1|system|", waitForResult());
        Uri stream = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.evrivel.game.mh.systemshare.fileprovider", stream.getAuthority());
    }

    @Test
    public void shareImageDownloadedFromUrl() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            byte[] body = {9, 8, 7, 6};
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertTrue(MHSystemShareLibrary.startShareImage("C", base + "/img.png"));
        assertEquals("1|system|", waitForResult());
        File[] saved = new File(activity.getCacheDir(), "mh_system_share").listFiles();
        assertEquals(1, saved.length);
        assertEquals(4, saved[0].length());

        EngineShare.results.clear();
        assertTrue(MHSystemShareLibrary.startShareImage("C", base + "/missing"));
        assertEquals("-1||http code=404", waitForResult());
    }

    @Test
    public void shareErrorsReachTheEngine() {
        assertFalse(MHSystemShareLibrary.startShareImage("C", ""));
        assertFalse(MHSystemShareLibrary.startShareWeb("T", "C", ""));
        assertTrue(MHSystemShareLibrary.startShareImage("C", "/no/such.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1||imagePath is empty", EngineShare.results.get(0));
        assertEquals("-1||url is empty", EngineShare.results.get(1));
        assertEquals("-1||image file not exists: /no/such.png", EngineShare.results.get(2));
    }
}
