package com.belmeno.tgpatask.transceivertool.command.transferfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.tgpatask.TgpaServer;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TGPA-J3 rules: parameter checks, path checks, file list order and sub-task split, upload outcome. */
@RunWith(RobolectricTestRunner.class)
public class TransferFileTaskTest {
    private Application app;
    private TgpaServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TgpaServer.initWithControl(app, "{\"releaseTaskFuncList\":[\"log\"]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TransferFileTask task(String type, String... keyValues) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("logPath", "logs/a.log");
        data.put("authCode", "A");
        data.put("authCodes", ";;A");
        data.put("url", "https://" + server.host() + "/cos/a.zip");
        data.put("destName", "a.zip");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new TransferFileTask("upload", 7L, type, data, "s");
    }

    private TransferFileTask run(TransferFileTask t) {
        assertTrue(t.checkParamValid());
        t.executeTask();
        return t;
    }

    @Test
    public void missingRequiredParamsFailTheCheck() {
        for (String key : new String[]{"type", "logPath", "authCode", "authCodes", "url", "destName"}) {
            TransferFileTask t = task("log");
            t.data.remove(key);
            assertFalse(key, t.checkParamValid());
        }
        TransferFileTask t = task("log", "maxFileNum", "99");
        assertTrue(t.checkParamValid());
        assertEquals("10", t.data.get("maxFileNum"));
        assertEquals("tdm-binary", t.data.get("method"));
    }

    @Test
    public void badPathsTypesAndUploadsEndTheTask() throws Exception {
        TgpaServer.writeFile(app, "logs/a.log", "x");
        new File(app.getExternalFilesDir(null), "empty").mkdirs();
        Object[][] cases = {
                {task("log", "logPath", "../a.log"), TaskStatus.FAILED, ErrorCode.ERROR_PRIVATE_FILE},
                {task("log", "logPath", "/tmp/" + app.getPackageName() + "/a.log"), TaskStatus.FAILED, ErrorCode.ERROR_PRIVATE_FILE},
                {task("log", "logPath", "empty"), TaskStatus.FAILED, ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY},
                {task("other"), TaskStatus.FAILED, ErrorCode.ERROR_CONFIG_FUNC_CLOSE},
                {task("log"), TaskStatus.FAILED, ErrorCode.ERROR_HTTP_RESP_INVALID},
                {task("log", "url", "https://127.0.0.1:9/cos/a.zip"), TaskStatus.REDO, ErrorCode.ERROR_HTTP_RESP_NULL},
        };
        server.answer("/cos/a.zip", 403, "no");
        for (Object[] c : cases) {
            TransferFileTask t = run((TransferFileTask) c[0]);
            assertEquals(t.data.toString(), ((TaskStatus) c[1]).getKey(), t.status);
            assertEquals(t.data.toString(), ((ErrorCode) c[2]).getKey(), t.errorCode);
        }
    }

    @Test
    public void severalFilesSplitIntoSubTasksNewestFirst() throws Exception {
        TgpaServer.writeFile(app, "logs/c.txt", "other");
        int[] age = {3, 0, 4, 1, 2};
        for (int i = 0; i < age.length; i++) {
            TgpaServer.writeFile(app, "logs/b" + i + ".log", "x").setLastModified(1000000000000L - age[i] * 60000L);
        }

        TransferFileTask t = run(task("log", "logPath", "logs/b.*\\.log", "authCodes", ";;A0;;A1;;A2;;A3;;A4", "maxFileNum", "5", "destName", "d"));

        assertEquals(TaskStatus.DONE.getKey(), t.status);
        ArrayList<TNetCommandTask> tasks = TgpaServer.taskList();
        assertEquals(6, tasks.size());
        for (TNetCommandTask sub : tasks.subList(1, 6)) {
            int j = Integer.parseInt(sub.data.get("destName").substring(2));
            int fileIndex = sub.data.get("logPath").charAt(sub.data.get("logPath").length() - 5) - '0';
            assertEquals(j - 1, age[fileIndex]);
            assertEquals("A" + (j - 1), sub.data.get("authCode"));
        }
    }
}
