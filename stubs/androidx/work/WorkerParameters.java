// Stand-in for WorkManager's WorkerParameters: what a worker is made with.
package androidx.work;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class WorkerParameters {
    public UUID id;
    public Bundle inputData;
    public Executor taskExecutor;
    public Executor backgroundExecutor;
    public WorkerFactory workerFactory;
}
