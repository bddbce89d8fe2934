// Stand-in for the measurement library's task run when the app goes to the background: the
// session it belongs to, the time engaged and when it happened.
package measurement;

import com.google.android.gms.internal.measurement.j1_2;

public final class BackgroundTask {
    public final j1_2 sessionRef;
    public final long elapsedTime;
    public final long timestamp;

    public BackgroundTask(j1_2 sessionRef, long elapsedTime, long timestamp) {
        this.sessionRef = sessionRef;
        this.elapsedTime = elapsedTime;
        this.timestamp = timestamp;
    }
}
