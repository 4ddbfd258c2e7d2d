/*
 * Process-wide flags and counters for the speed session, all of them volatile or atomic. reset
 * restores the first six fields to their initial values but leaves the main and third active flags
 * as they are.
 */
package app.diag;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SpeedFlags {
    public static volatile boolean enabled = true;
    public static volatile boolean started;
    static volatile boolean closing = false;
    static volatile int errorCount = 0;
    static volatile int lastRetCode = -100;
    static final AtomicInteger counter = new AtomicInteger(0);
    private static volatile boolean thirdActive = false;
    private static volatile boolean mainActive = false;

    public static void reset() {
        closing = false;
        errorCount = 0;
        enabled = true;
        started = false;
        lastRetCode = -100;
        counter.set(0);
    }

    /**
     * The two active flags are set and read only under the class lock, and reset never touches
     * them.
     */
    static synchronized void setMainActive(boolean active) {
        mainActive = active;
    }

    static synchronized void setThirdActive(boolean active) {
        thirdActive = active;
    }

    static synchronized boolean isMainActive() {
        return mainActive;
    }

    static synchronized boolean isThirdActive() {
        return thirdActive;
    }
}
