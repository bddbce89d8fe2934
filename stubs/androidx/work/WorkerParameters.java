// Stand-in for WorkManager's WorkerParameters: what a worker is made with.
package androidx.work;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class WorkerParameters {
    public final UUID id;
    public final Bundle inputData;
    public final Executor taskExecutor;
    public final Executor backgroundExecutor;
    public final WorkerFactory workerFactory;

    public WorkerParameters(UUID id, Bundle inputData, Executor taskExecutor, Executor backgroundExecutor,
            WorkerFactory workerFactory) {
        this.id = id;
        this.inputData = inputData;
        this.taskExecutor = taskExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.workerFactory = workerFactory;
    }
}
