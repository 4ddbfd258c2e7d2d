package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** TGPA-J1: init, initByXid, cloud control from the local file or the cloud_ctrl form POST. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerInitTest {
    private TgpaServer server;
    private Application app;
    private TransceiverManager tm;

    @Before
    public void setUp() throws Exception {
        TgpaServer.resetManager();
        app = RuntimeEnvironment.getApplication();
        tm = TransceiverManager.getInstance();
        server = new TgpaServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsLocalControlFileAndReportsInit() throws Exception {
        TgpaServer.writeFile(app, ConfigConsts.CLOUDCONTROLFILE, "{\"task\":true,\"delayStartTime\":-1,\"qos\":true}");
        tm.init("openid-1", server.host(), app);

        assertSame(app, tm.getAppContext());
        assertEquals(app.getPackageName(), tm.appid);
        assertTrue(tm.getControlConfig().getTaskAvailable());
        assertTrue(tm.getControlConfig().getQosAvailable());
        JSONObject report = server.report("init", null, null);
        assertEquals(SceneID.MAIN_UI.getSceneID(), report.getString("initMethod"));
        assertEquals("openid-1", report.getString("openid"));
        // initBase now writes the SDK version for Bugly (on its own thread)
        String buglyId = null;
        for (int i = 0; i < 200 && buglyId == null; i++) {
            Thread.sleep(20);
            buglyId = app.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE).getString("BUGLY_APP_ID", null);
        }
        assertEquals("1.3.7.1", buglyId);
    }

    @Test
    public void initWithoutControlFilePostsCloudCtrlForm() throws Exception {
        server.answer("/cloudctrl/cloud_ctrl", 200, "{\"task\":true,\"delayStartTime\":-1}");
        tm.init("openid-1", server.host(), app);

        TgpaServer.Request request = server.take("/cloudctrl/cloud_ctrl");
        assertNotNull(request);
        assertTrue(request.text().startsWith("sdk_type=task&plat_type=Android&pkg_name=" + app.getPackageName()));
        assertTrue(request.text().endsWith("&open_id=openid-1"));
        for (int i = 0; i < 200 && !tm.getControlConfig().getTaskAvailable(); i++) {
            Thread.sleep(20);
        }
        assertTrue(tm.getControlConfig().getTaskAvailable());
    }

    @Test
    public void initByXidKeepsLongXidOnlyAndUsesStartScene() throws Exception {
        TgpaServer.writeFile(app, ConfigConsts.CLOUDCONTROLFILE, "{}");
        String xid = "0123456789abcdef0123456789abcdef";
        tm.initByXid(xid, server.host(), app);
        assertEquals(xid, tm.xid);
        assertEquals(SceneID.START.getSceneID(), tm.scene);
        assertEquals(SceneID.START.getSceneID(), server.report("init", null, null).getString("initMethod"));

        tm.initByXid("short-xid", server.host(), app);
        assertEquals(xid, tm.xid);
    }

    @Test
    public void invalidInitArgumentsLeaveSdkUninitialised() throws Exception {
        tm.init("", server.host(), app);
        tm.init("openid-1", "", app);
        tm.init("openid-1", server.host(), null);
        tm.initByXid("", server.host(), app);
        tm.initByXid("0123456789abcdef0123456789abcdef", server.host(), null);
        tm.initBase("openid-1", "", "ab", app, SceneID.START.getSceneID());

        assertNull(tm.getAppContext());
        ArrayList<String> ips = new ArrayList<>(Collections.singletonList("127.0.0.1"));
        assertEquals(ErrorCode.ERROR_DATA_INIT_INVALID.getKey(), tm.detectNetDelayInfo(new NetworkInfoParam.Builder().ips(ips).build(), null));
    }

    @Test
    public void debugModeAndDebugFileOpenDebugLogs() throws Exception {
        LogUtil.setLevel(Log.INFO);
        ShadowLog.clear();
        LogUtil.d(ConfigConsts.LOG_TAG, "hidden");
        tm.enableDebugMode();
        LogUtil.d(ConfigConsts.LOG_TAG, "shown");
        assertEquals(1, ShadowLog.getLogsForTag(ConfigConsts.LOG_TAG).size());

        LogUtil.setLevel(Log.INFO);
        TgpaServer.writeFile(app, ConfigConsts.CLOUDCONTROLFILE, "{}");
        TgpaServer.writeFile(app, "TGPA/Log/vmpdebug.log", "");
        tm.init("openid-1", server.host(), app);
        ShadowLog.clear();
        LogUtil.d(ConfigConsts.LOG_TAG, "shown");
        assertEquals(1, ShadowLog.getLogsForTag(ConfigConsts.LOG_TAG).size());
        LogUtil.setLevel(Log.INFO);
    }
}
