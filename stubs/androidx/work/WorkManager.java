// Stand-in for androidx.work.WorkManager: keeps unique one-time work and runs its worker on the main looper after the delay.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Work> uniqueWork = new HashMap<>();

    private static final class Work {
        final OneTimeWorkRequest request;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        Runnable pending;

        Work(OneTimeWorkRequest request) {
            this.request = request;
        }
    }

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy,
                                               OneTimeWorkRequest request) {
        // REPLACE: the pending run of the same name is cancelled and the new request starts its full delay.
        cancelUniqueWork(uniqueWorkName);
        Work work = new Work(request);
        work.pending = () -> run(work);
        uniqueWork.put(uniqueWorkName, work);
        handler.postDelayed(work.pending, request.initialDelayMillis);
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        Work work = uniqueWork.get(uniqueWorkName);
        if (work != null && work.pending != null) {
            handler.removeCallbacks(work.pending);
            work.pending = null;
            work.state = WorkInfo.State.CANCELLED;
        }
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosForUniqueWork(String uniqueWorkName) {
        List<WorkInfo> infos = new ArrayList<>();
        Work work = uniqueWork.get(uniqueWorkName);
        if (work != null) {
            infos.add(new WorkInfo(work.request.getId(), work.state, 0));
        }
        return CompletableFuture.completedFuture(infos);
    }

    private void run(Work work) {
        synchronized (this) {
            work.pending = null;
            work.state = WorkInfo.State.RUNNING;
        }
        boolean succeeded;
        try {
            Worker worker = (Worker) work.request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(work.request.getId(), 0));
            succeeded = worker.doWork().succeeded;
        } catch (Exception e) {
            Log.e(TAG, "Worker failed: " + work.request.workerClass.getName(), e);
            succeeded = false;
        }
        synchronized (this) {
            work.state = succeeded ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        }
    }
}
