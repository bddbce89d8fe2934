// Stand-in for the R8 runnable under this outside name (class KA of
// com.google.android.gms.internal.ads) that the project's code posts. Kind 11 vibrates a pattern
// once (first: a Vibrator, second: the long[] pattern). Kind 12 is the listener of a delegated
// worker's future (first: the ConstraintTrackingWorker, second: the delegate's PendingResult): it
// hands the delegate's outcome to the worker's own future, or Retry when constraints became unmet.
package com.google.android.gms.internal.ads;

import android.os.Vibrator;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.PendingResult;

import workcore.RetryResult;

public final class KA implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public KA(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public KA(Object first, Object second, int kind, boolean unused) {
        this(kind, first, second);
    }

    @Override
    public void run() {
        if (kind == 11) {
            ((Vibrator) first).vibrate((long[]) second, -1);
            return;
        }
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) first;
        PendingResult delegate = (PendingResult) second;
        synchronized (worker.s) {
            if (worker.t) {
                worker.u.set(new RetryResult());
            } else if (delegate.error != null) {
                worker.u.setException(delegate.error);
            } else {
                worker.u.set(delegate.value);
            }
        }
    }
}
