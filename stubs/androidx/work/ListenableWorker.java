// Stand-in for androidx.work.ListenableWorker (work-runtime is not on Maven Central): the worker's context, id and result.
package androidx.work;

import android.content.Context;

import java.util.UUID;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final UUID getId() {
        return workerParams.id;
    }

    public final int getRunAttemptCount() {
        return workerParams.runAttemptCount;
    }

    public abstract static class Result {
        final boolean succeeded;

        Result(boolean succeeded) {
            this.succeeded = succeeded;
        }

        public static Result success() {
            return new Result(true) {};
        }

        public static Result failure() {
            return new Result(false) {};
        }
    }
}
