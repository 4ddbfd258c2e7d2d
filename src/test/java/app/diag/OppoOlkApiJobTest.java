package app.diag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.melvatia.sdk.base.utils.DeviceInfo;
import com.oplus.network.OlkManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.vendor.VendorManager;

/**
 * DIAGA-J14: OPPO OLK authorization through the firmware's content provider, then socket
 * priority, QoE monitor and L2 parameters through the OLK service (test stand-ins of both).
 */
@RunWith(RobolectricTestRunner.class)
public class OppoOlkApiJobTest {
    private static final String AUTHORITY = "com.oplus.ocs.out.OpenCapabilityThirdProvider";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The firmware's capability provider: answers an auth call with result 1001. */
    public static class OcsProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            try {
                Message reply = Message.obtain();
                reply.getData().putInt("result_code", 1001);
                new Messenger(extras.getBinder("callback")).send(reply);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        setStatic(OppoOlkApi.class, "authorized", false);
        setStatic(OppoOlkApi.class, "authResultCode", -100);
        clearCheckers();
        DeviceInfo.brand = "OPPO";
        DeviceInfo.device = "robolectric";
        ShadowBuild.setManufacturer("OPPO");
        OlkManager.requests.clear();
        OlkManager.absent = false;
        OlkManager.reply = new Bundle();
    }

    private static void clearCheckers() throws Exception {
        Field checkers = VendorManager.class.getDeclaredField("checkers");
        checkers.setAccessible(true);
        ((List<?>) checkers.get(null)).clear();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private int authorizeOffMainThread(boolean abTest) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Integer> result = worker.submit(() -> OppoOlkApi.authorize(app, "1001", abTest));
        for (int i = 0; i < 200 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        worker.shutdown();
        return result.get(2, TimeUnit.SECONDS);
    }

    @Test
    public void authorizeThenAskOlk() throws Exception {
        Robolectric.buildContentProvider(OcsProvider.class).create(AUTHORITY);
        assertEquals(0, authorizeOffMainThread(false));
        assertEquals(0, OppoOlkApi.getAuthResultCode());

        OlkManager.reply.putInt("result", 3);
        assertEquals(3, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, false));
        Bundle sent = OlkManager.requests.get(0);
        assertEquals("setSocketPriority", sent.getString("function"));
        assertEquals("127.0.0.1", sent.getString("dstip"));
        assertEquals(443, sent.getInt("dstport"));
        assertEquals(3, OppoOlkApi.clearSocketPriority(app, "127.0.0.1", 443, 6));
        assertEquals(3, OppoOlkApi.updateQoeMonitorEnable(app, true));
        assertEquals("enableQoEMonitor", OlkManager.requests.get(2).getString("function"));
        assertEquals("3_Error", OppoOlkApi.getQoeL2Param(app, 101));
        OlkManager.reply.putInt("result", 0);
        Bundle l2 = new Bundle();
        l2.putInt("rssi", -50);
        OlkManager.reply.putParcelable("params", l2);
        assertEquals("0_" + l2, OppoOlkApi.getQoeL2Param(app, 101));
        assertEquals(101, OlkManager.requests.get(4).getInt("netid"));
        // A repeat does not ask the provider again.
        assertEquals(0, OppoOlkApi.authorize(app, "1001", false));
    }

    @Test
    public void olkRefusals() throws Exception {
        assertEquals(-4, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, false));
        assertEquals(-4, OppoOlkApi.clearSocketPriority(app, "127.0.0.1", 443, 6));
        assertEquals(-4, OppoOlkApi.updateQoeMonitorEnable(app, false));
        assertEquals("-4_NotInitYet", OppoOlkApi.getQoeL2Param(app, 101));
        assertEquals(10, OppoOlkApi.authorize(app, "1001", true));
        // No provider answers: authorize returns after its wait, still unauthorized.
        assertEquals(0, authorizeOffMainThread(false));
        assertEquals(-4, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, false));
        // The device passes as OPPO until its own checker, registered by authorize, blocks it.
        clearCheckers();
        ConfigStore.writeString(app, "vendorConfig", "{\"block\":\"OPPO\"}");
        assertEquals(-102, OppoOlkApi.authorize(app, "1001", false));
        assertEquals(-101, OppoOlkApi.authorize(app, "1001", false));
        ShadowBuild.setManufacturer("acme");
        assertEquals(-101, OppoOlkApi.getAuthResultCode());

        setStatic(OppoOlkApi.class, "authorized", true);
        assertEquals(-7, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 0, 6, false));
        assertEquals(-7, OppoOlkApi.setSocketPriority(app, "x", 443, 6, false));
        assertEquals(10, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, true));
        assertEquals("-5_NetIdEquals0", OppoOlkApi.getQoeL2Param(app, 0));
        assertEquals(-2, OppoOlkApi.updateQoeMonitorEnable(app, true));
        assertEquals("-2_Error", OppoOlkApi.getQoeL2Param(app, 101));
        OlkManager.reply.putInt("result", 0);
        assertEquals("-6_NullParams", OppoOlkApi.getQoeL2Param(app, 101));
        OlkManager.reply = null;
        assertEquals(-1, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, false));
        assertEquals("-1_NullResult", OppoOlkApi.getQoeL2Param(app, 101));
        OlkManager.absent = true;
        assertEquals(-3, OppoOlkApi.setSocketPriority(app, "127.0.0.1", 443, 6, false));
        assertEquals(-3, OppoOlkApi.clearSocketPriority(app, "127.0.0.1", 443, 6));
        assertEquals("-3_Exception", OppoOlkApi.getQoeL2Param(app, 101));
    }
}
