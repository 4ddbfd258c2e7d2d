/*
 * Routes Runnables to one of several targets: a lazily created SafeHandlerRunner for each kind of
 * work, each built with its own name; a bounded ThreadPoolExecutor; a new thread per task; or an
 * engine handler tied to a Looper. Every entry method except runOnNewThread is static
 * synchronized, so each runner is created at most once, even under concurrent first calls. init
 * must be called before runOn; until then runOn does not run the task and only logs an error.
 */
package app.diag;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TaskExecutors {
    /**
     * Created on the first runOnPool call and kept from then on; volatile, but every read and
     * write of it happens inside the class-synchronized runOnPool.
     */
    private static volatile ThreadPoolExecutor poolExecutor = null;
    /**
     * Work queue of the pool, bounded at 128 entries. ThreadPoolExecutor adds threads beyond the 5
     * core ones only when this queue refuses a task, so a sixth thread starts only once 128 tasks
     * are waiting. With 6 threads busy and the queue full, execute throws
     * RejectedExecutionException under the default policy.
     */
    private static LinkedBlockingQueue taskQueue = new LinkedBlockingQueue(128);

    /**
     * Names pool threads mna-pool-1, mna-pool-2 and so on. The counter is shared by all pool
     * threads and never resets, so a thread created after an idle timeout gets the next number,
     * not a reused one.
     */
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("mna-pool-" + counter.getAndIncrement());
            return thread;
        }
    };

    /**
     * Each handler field from here on starts null and is created on the first call of its run
     * method. After that, the same runner is reused for every later task of that kind.
     */
    private static SafeHandlerRunner bgHandler = null;
    private static SafeHandlerRunner kartinHandler;
    private static volatile SafeHandlerRunner super_assist_handler;
    private static SafeHandlerRunner tcp_speedtest_handler;
    private static SafeHandlerRunner speedtest_handler;
    private static volatile SafeHandlerRunner touch_upload_handler;

    static {
        // A serial queue and thread factory are built here but never kept.
        new LinkedBlockingQueue(128);
        new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName("mna-serial-" + counter.getAndIncrement());
                return thread;
            }
        };
    }

    private static volatile SafeHandlerRunner transport_handler;

    /**
     * Set only by init and never cleared, so later init calls return at once and keep the first
     * engine handler.
     */
    private static volatile boolean engineInitialized = false;
    private static SafeHandlerRunner engineHandler;

    public static synchronized void runBackground(Runnable r) {
        if (null == bgHandler) {
            bgHandler = new SafeHandlerRunner("mna-bg");
        }
        bgHandler.postSafely(r);
    }

    /**
     * Shares touch_upload_handler with runTouchUpload, so delayed and immediate touch-upload tasks
     * go to the same runner. delayMs is passed to postDelayedSafely unchanged.
     */
    public static synchronized void runTouchUploadDelayed(Runnable runnable, int delayMs) {
        if (touch_upload_handler == null) {
            touch_upload_handler = new SafeHandlerRunner("mna-touch-upload");
        }
        touch_upload_handler.postDelayedSafely(runnable, delayMs);
    }

    public synchronized static boolean isInitialized() {
        return engineInitialized;
    }

    /**
     * Binds the engine handler to the given looper only when that looper's thread is named
     * UnityMain, ignoring case. A null looper, a looper without a thread, or any other thread name
     * falls back to the Android main looper. Always returns true.
     */
    public static synchronized boolean init(Looper looper) {
        if(engineInitialized){
            return true;
        }
        // Start time for the duration written to the info log below.
        long start = System.currentTimeMillis();
        if (null == engineHandler) {
            if (null != looper && null != looper.getThread() && "UnityMain".equalsIgnoreCase(looper.getThread().getName())) {
                engineHandler = new SafeHandlerRunner(looper);
                Logger.debug("EngineHandler UnityMainThread");
            } else {
                engineHandler = new SafeHandlerRunner(Looper.getMainLooper());
                Logger.debug("EngineHandler AndroidMainThread");
            }
        }
        engineInitialized = true;
        Logger.info("MnaScheduler init useTime:" + (System.currentTimeMillis() - start) + " ms");
        return true;
    }

    /**
     * Before init, engineHandler is null: the task is not run and only an error is logged.
     */
    public static synchronized void runOn(Runnable r){
        SafeHandlerRunner rth = engineHandler;
        if (null == rth) {
            Logger.error("EngineHandler not init");
        } else {
            rth.postSafely(r);
        }
    }

    public static synchronized void runKartin(Runnable r){
        if (null == kartinHandler) {
            kartinHandler = new SafeHandlerRunner("mna-kartin");
        }
        kartinHandler.postSafely(r);
    }

    /**
     * Not synchronized and not pooled: every call starts a separate thread running the wrapped
     * task, with no limit on how many run at once.
     */
    public static void runOnNewThread(Runnable r) {
        new Thread( SafeHandlerRunner.wrapSafely(r)).start();
    }

    private static volatile SafeHandlerRunner ping_upload_handler;
    public static synchronized void runPingUpload(Runnable r) {
        if (null == ping_upload_handler) {
            ping_upload_handler = new SafeHandlerRunner("mna-ping-upload");
        }
        ping_upload_handler.postSafely(r);
    }
    public static synchronized void runSuperAssist(Runnable r) {
        if (super_assist_handler == null) {
            super_assist_handler = new SafeHandlerRunner("mna-super-assist");
        }
        super_assist_handler.postSafely(r);
    }
    public static synchronized void runTcpSpeedTest(Runnable r) {
        if (null == tcp_speedtest_handler) {
            tcp_speedtest_handler = new SafeHandlerRunner("mna-tcp-speedtest");
        }
        tcp_speedtest_handler.postSafely(r);
    }
    public static synchronized void runSpeedTest(Runnable r) {
        if (null == speedtest_handler) {
            speedtest_handler = new SafeHandlerRunner("mna-speedtest");
        }
        speedtest_handler.postSafely(r);
    }
    /**
     * Core size 5, maximum 6, keep-alive 5000 ms. allowCoreThreadTimeOut lets even core threads
     * end after 5 seconds idle, so an idle pool drops to zero threads and makes new ones on
     * demand.
     */
    public static synchronized void runOnPool(Runnable r) {
        if (null == poolExecutor) {
            poolExecutor = new ThreadPoolExecutor(
                    5,
                    6,
                    5000L,
                    TimeUnit.MILLISECONDS,
                    taskQueue,
                    threadFactory
            );
            poolExecutor.allowCoreThreadTimeOut(true);
        }
        // Wraps the task with SafeHandlerRunner.wrapSafely, the same wrapping runOnNewThread uses.
        poolExecutor.execute( SafeHandlerRunner.wrapSafely(r));
    }

    public static synchronized void runTouchUpload(Runnable r) {
        if (null == touch_upload_handler) {
            touch_upload_handler = new SafeHandlerRunner("mna-touch-upload");
        }
        touch_upload_handler.postSafely(r);
    }

    public static synchronized void runTransport(Runnable r) {
        if (null == transport_handler) {
            transport_handler = new SafeHandlerRunner("mna-transport");
        }
        transport_handler.postSafely(r);
    }
}
