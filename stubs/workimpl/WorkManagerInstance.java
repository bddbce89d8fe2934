// Stand-in for WorkManager's WorkManagerImpl: one instance per process, with its work database,
// here an in-memory table of work specs by id.
package workimpl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import workspec.WorkSpecRecord;

public final class WorkManagerInstance {
    public static final class WorkSpecDao {
        public final Map<String, WorkSpecRecord> specs = new HashMap<>();

        public synchronized WorkSpecRecord getWorkSpec(String id) {
            return specs.get(id);
        }
    }

    public static final class WorkDatabase {
        private final WorkSpecDao dao = new WorkSpecDao();

        public WorkSpecDao workSpecDao() {
            return dao;
        }
    }

    private static WorkManagerInstance instance;
    public final WorkDatabase workDatabase = new WorkDatabase();

    public static synchronized WorkManagerInstance getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManagerInstance();
        }
        return instance;
    }
}
