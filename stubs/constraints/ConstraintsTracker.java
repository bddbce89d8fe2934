// Stand-in for WorkManager's WorkConstraintsTracker. With no device whose state could be watched,
// no constraint is ever unmet.
package constraints;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

import workspec.WorkSpecRecord;

public final class ConstraintsTracker {
    public ConstraintsTracker(Context context, Executor taskExecutor, Object callback) {
    }

    public void replace(List<WorkSpecRecord> specs) {
    }

    public boolean areAllConstraintsMet(String workSpecId) {
        return true;
    }
}
