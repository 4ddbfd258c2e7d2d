package app.diag;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * class to run code in other thread
 */
public class SafeHandlerRunner {
    private String  threadName      = "";
    private HandlerThread   handlerThread = null;
    private Looper          looper      = null;
    private volatile Handler handler    = null;

    /**
     * A null name keeps the empty thread name.
     */
    public SafeHandlerRunner(String name) {
        if (name != null) {
            threadName = name;
        }
    }

    /**
     * Constructor with specified Looper instead of using HandlerThread
     */
    public SafeHandlerRunner(Looper looper) {
        this.looper = looper;
    }

    /**
     * Every Throwable from the callback is swallowed without logging, so a failing task never ends
     * the handler thread.
     */
    public static Runnable wrapSafely(final Runnable callback) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (Throwable e) {
                }
            }
        };
    }

    /**
     * The handler is created on first post under a double-checked lock. A Looper given to the
     * constructor wins; otherwise one HandlerThread is started and reused.
     */
    private void dispatch(Runnable callback, int delayTime) {
        if (null == handler) {
            synchronized (this) {
                if (null == handler) {
                    if (looper != null) {
                        handler = new Handler(looper);
                    } else {
                        if (null == handlerThread) {
                            handlerThread = new HandlerThread(threadName);
                            handlerThread.start();
                        }
                        handler = new Handler(handlerThread.getLooper());
                    }
                }
            }
        }
        // Zero or negative delays post at once.
        if (delayTime > 0) {
            handler.postDelayed(wrapSafely(callback), delayTime);
        } else {
            handler.post(wrapSafely(callback));
        }
    }

    public void postDelayedSafely(Runnable callback, int delayTime) {
        try {
            dispatch(callback, delayTime);
        } catch (Throwable e) {
            Logger.error("postSafely " + threadName + ", exception:" + e);
        }
    }

    public void postSafely(Runnable callback) {
        try {
            dispatch(callback, 0);
        } catch (Throwable e) {
            Logger.error("postSafely " + threadName + ", exception:" + e);
        }
    }
}
