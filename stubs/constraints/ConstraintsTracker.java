// Stand-in for WorkManager's WorkConstraintsTracker. It watches the given work specs; with no
// device whose state could be watched, no constraint is ever unmet.
package constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import workspec.WorkSpecRecord;

public final class ConstraintsTracker {
    public final List<WorkSpecRecord> workSpecs = new ArrayList<>();

    public ConstraintsTracker(Context context, Executor taskExecutor, Object callback) {
    }

    public void replace(List<WorkSpecRecord> specs) {
        workSpecs.clear();
        workSpecs.addAll(specs);
    }

    public boolean areAllConstraintsMet(String workSpecId) {
        return true;
    }
}
