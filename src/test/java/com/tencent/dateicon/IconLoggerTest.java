package com.tencent.dateicon;

import static com.tencent.dateicon.IconManagerTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconLoggerTest {
    @Before
    public void resetLogger() throws Exception {
        setStatic(IconLogger.class, "isInitialized", false);
        setStatic(IconLogger.class, "logFile", null);
        setStatic(IconLogger.class, "appContext", null);
    }

    private static String fileText() throws Exception {
        IconLogger.flush();
        return new String(Files.readAllBytes(Paths.get(IconLogger.getLogFilePath())), StandardCharsets.UTF_8);
    }

    @Test
    public void logsGoToLogcatAndTheLogFile() throws Exception {
        IconLogger.i("T", "before");
        assertEquals("日志文件未初始化", IconLogger.getLogFilePath());

        IconLogger.initialize(RuntimeEnvironment.getApplication());
        IconLogger.i("T", "hello");
        IconLogger.logVar("T", "x", null);
        assertTrue(IconLogger.getLogFilePath().endsWith("IconLogs/icon_system_log.txt"));
        String text = fileText();
        assertTrue(text.contains("[I/T] hello"));
        assertTrue(text.contains("[x] = null"));
        assertFalse(text.contains("before"));
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("Icon_T");
        assertEquals("before", logcat.get(0).msg);
        assertEquals("hello", logcat.get(1).msg);

        IconLogger.clearLogFile();
        text = fileText();
        assertEquals(1, text.trim().split("\n").length);
        assertTrue(text.contains("日志文件已清空"));
    }
}
