package app.diag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.DropBoxManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallParsersTest {
    @Test
    public void qosAndXmlRepliesParseWithDefaults() throws Exception {
        QosResponse empty = QosResponse.fromJson(new JSONObject());
        assertEquals(0, empty.errorCode);
        assertEquals("", empty.privateIp);
        QosResponse reply = QosResponse.fromJson(new JSONObject("{\"error\":3,\"result\":\"r\",\"privateip\":\"10.1.1.1\"}"));
        assertEquals(3, reply.errorCode);
        assertEquals("r", reply.result);
        assertEquals("10.1.1.1", reply.privateIp);

        assertNull(XmlPayload.fromJson(new JSONObject("{\"xml\":\"\"}")));
        assertEquals("<a/>", XmlPayload.fromJson(new JSONObject("{\"xml\":\"<a/>\"}")).xml);
    }

    @Test
    public void vendorConfigAllowAndBlockLists() {
        VendorConfig config = VendorConfig.parse("{\"allow\":\" a.com ; b.com;\",\"block\":\"x.com\"}");
        assertArrayEquals(new String[]{"a.com", "b.com"}, config.allowList);
        assertTrue(config.shouldIntercept("c.com"));
        assertFalse(config.shouldIntercept("b.com"));
        assertFalse(VendorConfig.parse("").shouldIntercept("c.com"));
        VendorConfig blockOnly = VendorConfig.parse("{\"block\":\"x .com\"}");
        assertTrue(blockOnly.shouldIntercept("www.x.com"));
        assertFalse(blockOnly.shouldIntercept("y.com"));
    }

    @Test
    public void recorderCollectsUpToItsCapWhileNotDisabled() {
        TestResultRecorder recorder = new TestResultRecorder(2);
        recorder.addSingle(1);
        recorder.addSingle(2);
        recorder.addSingle(3);
        recorder.addPair(40, 1);
        assertEquals(List.of("1", "2"), recorder.getSingles());
        assertEquals(List.of("40_1"), recorder.getPairs());
        assertTrue(recorder.isIncomplete());
        recorder.addRecord(50, 5, 6, 2, 7, 8);
        assertEquals(List.of("50_2"), recorder.getRecords());
        assertFalse(recorder.isIncomplete());

        recorder.setEnabled(true);
        recorder.addSingle(9);
        assertEquals(2, recorder.getSingles().size());
        recorder.reset();
        assertTrue(recorder.getSingles().isEmpty());
        assertTrue(recorder.isIncomplete());
    }

    @Test
    public void qosStateSwitchesKeyAndCacheReset() {
        assertTrue(QosState.getSwitch(3));
        QosState.setSwitch(3, false);
        assertFalse(QosState.getSwitch(3));
        QosState.setSwitch(3, true);
        QosState.setSwitch(9, true);
        assertFalse(QosState.getSwitch(9));

        QosState.updateTime = 0;
        assertEquals("", QosState.getNetworkKey());
        QosState.publicIp = "1.2.3.4";
        QosState.routerIp = "5.6.7.8";
        QosState.natType = 2;
        QosState.updateTime = 99;
        assertEquals("1.2.3.4#5.6.7.8#2#99", QosState.getNetworkKey());

        QosState.setVpnIp("9.9.9.9");
        QosState.cacheTimestamp = 0;
        QosState.resetCache();
        assertEquals("9.9.9.9", QosState.getVpnIp());
        QosState.cacheTimestamp = 5;
        QosState.resetCache();
        assertEquals("0.0.0.0", QosState.getVpnIp());
        assertEquals(0, QosState.cacheTimestamp);
    }

    @Test
    public void speedFlagsResetKeepsActiveChannels() {
        SpeedFlags.enabled = false;
        SpeedFlags.started = true;
        SpeedFlags.lastRetCode = 3;
        SpeedFlags.counter.set(4);
        SpeedFlags.setMainActive(true);
        SpeedFlags.reset();
        assertTrue(SpeedFlags.enabled);
        assertFalse(SpeedFlags.started);
        assertEquals(-100, SpeedFlags.lastRetCode);
        assertEquals(0, SpeedFlags.counter.get());
        assertTrue(SpeedFlags.isMainActive());
        SpeedFlags.setMainActive(false);
    }

    @Test
    public void speedReportSerializesUnderItsWireKeys() throws Exception {
        JSONObject json = new JSONObject(new SpeedReport("app", "1.0", 1, "open", 40, 3, 2, 1.5, 2.5,
                "cell", -100, 3, -101, -10, "40,41", 123L, 5, 1).toJsonString());
        assertEquals("cell", json.getString("pcellid"));
        assertEquals(1, json.getInt("forceqos"));
        assertEquals(-101, json.getInt("rsrp"));
        assertEquals(1.5, json.getDouble("gpslat"), 0);
        assertTrue(json.has("cppvalue"));
    }

    static class Base {
        private Object[] items = {"a", "b"};

        private String hidden(int x) {
            return "h" + x;
        }
    }

    static class Child extends Base {
    }

    @Test
    public void reflectionFindsInheritedMembersAndPrepends() throws Exception {
        Child child = new Child();
        assertEquals("h1", ReflectionUtil.getMethod(child, "hidden", int.class).invoke(child, 1));
        ReflectionUtil.prependToArrayField(child, "items", new Object[]{"x"});
        assertArrayEquals(new Object[]{"x", "a", "b"}, (Object[]) ReflectionUtil.getField(child, "items").get(child));
        assertThrows(NoSuchFieldException.class, () -> ReflectionUtil.getField(child, "none"));
        assertThrows(NoSuchMethodException.class, () -> ReflectionUtil.getMethod(child, "hidden", long.class));
    }

    @Test
    public void touchExceptionsComeFromTheDropBox() {
        Application app = RuntimeEnvironment.getApplication();
        DropBoxManager dropBox = (DropBoxManager) app.getSystemService(Context.DROPBOX_SERVICE);
        shadowOf(dropBox).addData("touch_exception", 1000, "boom".getBytes());
        shadowOf(dropBox).addData("other", 1500, "skip".getBytes());
        shadowOf(dropBox).addData("touch_exception", 2000, "again".getBytes());
        assertEquals("------------TOUCH_EXCEPTION------------\n1000_boom\n2000_again\n",
                TouchExceptionReader.readTouchExceptions(app, 0));
        assertEquals("------------TOUCH_EXCEPTION------------\n2000_again\n",
                TouchExceptionReader.readTouchExceptions(app, 1000));
        assertEquals("", TouchExceptionReader.readTouchExceptions(null, 0));
    }
}
