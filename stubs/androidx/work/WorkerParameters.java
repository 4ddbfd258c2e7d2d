// Stand-in for androidx.work.WorkerParameters: the id and attempt count the WorkManager stand-in hands a worker.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    final UUID id;
    final int runAttemptCount;

    WorkerParameters(UUID id, int runAttemptCount) {
        this.id = id;
        this.runAttemptCount = runAttemptCount;
    }
}
