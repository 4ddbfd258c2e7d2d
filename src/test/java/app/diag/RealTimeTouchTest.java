package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealTimeTouchTest {
    private DiagTests.Udp game;

    @Before
    public void setUp() throws Exception {
        DiagTests.start();
        game = new DiagTests.Udp(0, text -> text);
        QosState.lastResult = "1001";
        QosState.cachedServerIp = "pvp1";
        QosManager.setOpenId("o1");
        for (String name : new String[]{"uploader", "uploadPort"}) {
            Field field = RealTimeTouch.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("uploader") ? null : (Object) 0);
        }
    }

    @After
    public void tearDown() {
        game.close();
    }

    /** Waits until the touch-upload runner has done all that was queued before. */
    private static void drainTouchRunner() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutors.runTouchUpload(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The JSON of an upload: the stand-in sends "seq:key:value". */
    private JSONObject sent(int index) throws Exception {
        return new JSONObject(game.got.get(index).split(":", 3)[2]);
    }

    @Test
    public void touchUploadsCarryThePreviousDelay() throws Exception {
        RealTimeTouch.init("127.0.0.1", game.port());
        RealTimeTouch.upload("f1", "16,17");
        RealTimeTouch.upload("f2", "18");
        drainTouchRunner();

        assertEquals(2, game.got.size());
        assertTrue(game.got.get(0).startsWith("1:500:"));
        JSONObject first = sent(0);
        JSONObject second = sent(1);
        assertEquals(-10000, first.getInt("lastdelay"));
        assertEquals("f1", first.getString("FirstFrameID"));
        assertEquals("16,17", first.getString("FrameTimes"));
        assertEquals("1001", first.getString("appid"));
        assertEquals("pvp1", first.getString("pvpid"));
        assertEquals("o1", first.getString("openid"));
        int delay = second.getInt("lastdelay");
        assertTrue(String.valueOf(delay), delay >= 1 && delay < 999);

        RealTimeTouch.release();
        drainTouchRunner();
        RealTimeTouch.upload("f3", "19");
        drainTouchRunner();
        assertEquals(2, game.got.size());
    }

    @Test
    public void uploadsRefusedWithoutInitAndBrokenSocketsRebuilt() throws Exception {
        RealTimeTouch.upload("f0", "1");
        RealTimeTouch.release();
        drainTouchRunner();
        assertEquals(0, game.got.size());

        GameValueUploader uploader = new GameValueUploader(0, "127.0.0.1", game.port());
        assertEquals(-1, uploader.uploadValue(500, "a"));
        int delay = uploader.uploadValue(500, "b");
        assertTrue(String.valueOf(delay), delay >= 1 && delay < 999);
        assertEquals("2:500:b", game.got.get(0));
        uploader.close();
        assertEquals(-1, uploader.uploadValue(500, "c"));
        assertEquals(-1, uploader.uploadValue(500, "d"));
        assertEquals(1, game.got.size());
    }
}
