// Stand-in for WorkManager's ListenableWorker: a unit of work and what it was made with.
package androidx.work;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;

import futures.PendingResult;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters parameters;

    public ListenableWorker(Context context, WorkerParameters parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    // The future that gets the work's outcome.
    public abstract PendingResult startWork();

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Input is a Bundle in this stub; WorkManager's ListenableWorker gives it as
     * androidx.work.Data.
     */
    public final Bundle getInputData() {
        return parameters.inputData;
    }

    public final UUID getId() {
        return parameters.id;
    }

    public final WorkerFactory getWorkerFactory() {
        return parameters.workerFactory;
    }

    public final Executor getTaskExecutor() {
        return parameters.taskExecutor;
    }

    public final Executor getBackgroundExecutor() {
        return parameters.backgroundExecutor;
    }
}
