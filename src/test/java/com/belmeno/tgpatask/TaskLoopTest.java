package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TGPA-J2 (task loop) and TGPA-J3 (log upload task created from the fetched task list). */
@RunWith(RobolectricTestRunner.class)
public class TaskLoopTest {
    private TgpaServer server;
    private Application app;
    private TransceiverManager tm;

    @Before
    public void setUp() throws Exception {
        TgpaServer.resetManager();
        app = RuntimeEnvironment.getApplication();
        tm = TransceiverManager.getInstance();
        server = new TgpaServer();
        TgpaServer.writeFile(app, ConfigConsts.CLOUDCONTROLFILE, "{\"task\":true,\"delayStartTime\":-1,\"releaseTaskFuncList\":[\"log\"]}");
        tm.init("openid-1", server.host(), app);
    }

    @After
    public void tearDown() throws Exception {
        TgpaServer.resetManager();
        server.stop();
    }

    private String task(long id, String data) {
        return "{\"taskid\":" + id + ",\"name\":\"upload\",\"type\":\"log\",\"data\":{\"type\":\"log\",\"authCode\":\"A\",\"authCodes\":\";;A\","
                + "\"destName\":\"t" + id + ".zip\",\"url\":\"https://" + server.host() + "/cos/t" + id + ".zip\"" + data + "}}";
    }

    @SuppressWarnings("unchecked")
    private ArrayList<TNetCommandTask> runLoop() throws Exception {
        assertEquals(0, tm.start());
        Thread loop = (Thread) TgpaServer.get(tm, "mThread");
        loop.join(30000);
        assertFalse(loop.isAlive());
        return (ArrayList<TNetCommandTask>) TgpaServer.get(tm, "taskList");
    }

    @Test
    public void startFetchesTaskListAndUploadsZippedLog() throws Exception {
        TgpaServer.writeFile(app, "logs/a.log", "hello log");
        server.answer("/enq/tasklist", 200, "{\"code\":0,\"tasks\":[" + task(7, ",\"logPath\":\"logs/a.log\"") + "]}");
        server.answer("/cos/t7.zip", 200, "ok");

        ArrayList<TNetCommandTask> tasks = runLoop();

        JSONObject query = new JSONObject(server.take("/enq/tasklist").text());
        assertEquals("openid-1", query.getString("openid"));
        TgpaServer.Request upload = server.take("/cos/t7.zip");
        assertEquals("A", upload.headers.get("Authorization").get(0));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("a.log", entry.getName());
        assertEquals("hello log", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(2, tasks.size());
        assertEquals(TaskStatus.DONE.getKey(), tasks.get(1).status);
        assertEquals("0", tasks.get(1).result.get("event_code"));
        assertTrue(tm.lastQueryTaskCloudTime > 0);
        assertEquals("0", server.report("task", "taskid", "7").getString("event_code"));
    }

    @Test
    public void taskLoopEndsWithEveryTaskDoneOrFailed() throws Exception {
        TgpaServer.writeFile(app, "logs/a.log", "hello log");
        server.answer("/enq/tasklist", 200, "{\"code\":0,\"tasks\":["
                + task(1, "") + ","                                          // no logPath: param check fails
                + task(4, ",\"logPath\":\"logs/a.log\"").replace(server.host(), "127.0.0.1:9") // no answer: REDO until the run limit
                + "]}");

        ArrayList<TNetCommandTask> tasks = runLoop();

        assertEquals(3, tasks.size());
        assertEquals(TaskStatus.DONE.getKey(), tasks.get(0).status);
        for (int i = 1; i < 3; i++) {
            assertEquals(TaskStatus.FAILED.getKey(), tasks.get(i).status);
        }
        assertEquals(0, tm.stop());

        // a new scene is used by the next rebuilt list
        tm.updateScene("battle");
        tm.lastQueryTaskCloudTime = 0;
        server.answer("/enq/tasklist", 200, "{\"code\":0,\"tasks\":[]}");
        server.take("/enq/tasklist");
        runLoop();
        assertEquals("battle", new JSONObject(server.take("/enq/tasklist").text()).getString("scene"));
    }

    @Test
    public void startAndStopRefusedWhileTaskSwitchIsOffOrNotInitialised() throws Exception {
        TgpaServer.resetManager();
        tm.getControlConfig().parseJson(new JSONObject("{\"task\":true}"));
        assertEquals(-1, tm.start());
        TgpaServer.resetManager();
        TgpaServer.writeFile(app, ConfigConsts.CLOUDCONTROLFILE, "{\"task\":false}");
        tm.init("openid-1", server.host(), app);
        assertEquals(-1, tm.start());
        assertEquals(-1, tm.stop());
        assertNotNull(tm.getAppContext());
    }
}
