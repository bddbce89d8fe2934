// Stand-in for WorkManager's Worker: synchronous work whose outcome goes to the future r. The run
// itself is app.dispatch.DispatchRunnable kind 5, on the background executor.
package androidx.work;

import android.content.Context;

import futures.PendingResult;
import workcore.WorkResult;

public abstract class Worker extends ListenableWorker {
    public final PendingResult r = new PendingResult();

    public Worker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    public abstract WorkResult doWork();

    @Override
    public PendingResult startWork() {
        return r;
    }
}
