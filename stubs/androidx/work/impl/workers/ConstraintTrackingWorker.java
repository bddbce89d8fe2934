// Stand-in for WorkManager's ConstraintTrackingWorker: it runs the worker named in its input once
// that work's constraints are met. r holds its parameters, s the lock over t (set when constraints
// became unmet), u its own future and v the delegate. The run itself is
// app.dispatch.DispatchRunnable kind 20, on the background executor.
package androidx.work.impl.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import futures.PendingResult;

public final class ConstraintTrackingWorker extends ListenableWorker {
    public static final String w = "ConstraintTrkngWrkr";

    public final WorkerParameters r;
    public final Object s = new Object();
    public volatile boolean t;
    public final PendingResult u = new PendingResult();
    public ListenableWorker v;

    public ConstraintTrackingWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        r = parameters;
    }

    @Override
    public PendingResult startWork() {
        return u;
    }
}
