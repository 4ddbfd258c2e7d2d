package app.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorsTest {
    @Before
    public void resetEngine() throws Exception {
        Field initialized = TaskExecutors.class.getDeclaredField("engineInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field handler = TaskExecutors.class.getDeclaredField("engineHandler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    private static String threadOf(Consumer<Runnable> runner) throws InterruptedException {
        String[] name = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        runner.accept(() -> {
            name[0] = Thread.currentThread().getName();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return name[0];
    }

    @Test
    public void runnersUseTheirOwnThreadsAndSurviveThrowingTasks() throws Exception {
        assertEquals("mna-bg", threadOf(TaskExecutors::runBackground));
        assertEquals("mna-kartin", threadOf(TaskExecutors::runKartin));
        assertEquals("mna-touch-upload", threadOf(TaskExecutors::runTouchUpload));
        assertEquals("mna-transport", threadOf(TaskExecutors::runTransport));
        assertTrue(threadOf(TaskExecutors::runOnPool).startsWith("mna-pool-"));
        assertFalse(threadOf(TaskExecutors::runOnNewThread).startsWith("mna-"));

        TaskExecutors.runBackground(() -> {
            throw new IllegalStateException("task failure");
        });
        assertEquals("mna-bg", threadOf(TaskExecutors::runBackground));
    }

    @Test
    public void engineTasksWaitForInitAndRunOnTheMainLooper() {
        List<String> ran = new CopyOnWriteArrayList<>();
        TaskExecutors.runOn(() -> ran.add("before"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());

        assertTrue(TaskExecutors.init(null));
        assertTrue(TaskExecutors.isInitialized());
        TaskExecutors.runOn(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main"), ran);
    }
}
