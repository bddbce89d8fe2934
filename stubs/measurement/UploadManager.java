// Stand-in for the measurement library's upload manager: its components, counted as they are
// initialized, its settings and logger. Its work runs off the main thread. No network: the
// stand-in uploads nothing.
package measurement;

import android.os.Looper;

public final class UploadManager {
    public static final class Worker {
        public void checkOnThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Call expected from worker thread");
            }
        }
    }

    private final Worker worker = new Worker();
    private final MeasurementSettings settings = new MeasurementSettings();
    private final MeasurementLogger logger = new MeasurementLogger();
    public ConfigSource configSource;
    public UploadHelper uploadHelper;
    public LocalStore localStore;
    public SyncState syncState;
    public EventProcessor eventProcessor;
    public RegistrationTracker registrationTracker;
    public ScheduleManager scheduleManager;
    public UploadTrigger uploadTrigger;
    public int initializedCount;
    // LocalStore, SyncState, EventProcessor, RegistrationTracker and ScheduleManager.
    public final int expectedCount = 5;
    public boolean initialized;

    public Worker worker() {
        return worker;
    }

    public MeasurementSettings settings() {
        return settings;
    }

    public MeasurementLogger logger() {
        return logger;
    }

    public long clock() {
        return System.currentTimeMillis();
    }

    public static void ensureInitialized(LocalStore store) {
        if (store == null || !store.initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    // The queue is always empty: nothing is kept to upload.
    public void processQueue() {
        worker.checkOnThread();
    }
}
