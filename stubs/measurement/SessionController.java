// Stand-in for the measurement library's session controller: its host, its engagement tracker and
// whether the app is backgrounded. Its work runs off the main thread.
package measurement;

import android.os.Looper;

public final class SessionController {
    public Object host;
    public EngagementTracker engagementTracker;
    public boolean backgrounded;

    public void assertOnWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
