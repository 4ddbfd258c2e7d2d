// Stand-in for androidx.work.OneTimeWorkRequest: a worker class to run once after an initial delay.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    private final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final long initialDelayMillis;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private long initialDelayMillis;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
