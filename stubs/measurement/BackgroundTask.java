// Stand-in for the measurement library's task run when the app goes to the background: the
// session it belongs to, the time engaged and when it happened.
package measurement;

import com.google.android.gms.internal.measurement.j1_2;

public final class BackgroundTask {
    public j1_2 sessionRef;
    public long elapsedTime;
    public long timestamp;
}
