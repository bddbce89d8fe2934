// Stand-in for the measurement library's delayed task: a runnable posted to a handler, which
// cancel takes back.
package measurement;

import android.os.Handler;

public final class DelayedTask {
    public Handler handler;
    public Runnable task;

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
