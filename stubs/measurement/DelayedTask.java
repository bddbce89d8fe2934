// Stand-in for the measurement library's delayed task: a runnable posted to a handler, which
// cancel takes back.
package measurement;

import android.os.Handler;

public final class DelayedTask {
    public final Handler handler;
    public final Runnable task;

    public DelayedTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
