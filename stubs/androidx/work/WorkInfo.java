// Stand-in for androidx.work.WorkInfo: a snapshot of one work request's id, state and attempt count.
package androidx.work;

import java.util.UUID;

public final class WorkInfo {
    private final UUID id;
    private final State state;
    private final int runAttemptCount;

    WorkInfo(UUID id, State state, int runAttemptCount) {
        this.id = id;
        this.state = state;
        this.runAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public int getRunAttemptCount() {
        return runAttemptCount;
    }

    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
    }
}
