// Stand-in for the futures library's settable ListenableFuture: set once with a value or an error;
// its listeners then run on their executors.
package futures;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class PendingResult {
    public Object value;
    public Throwable error;
    public boolean done;
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    private final ArrayList<Executor> executors = new ArrayList<>();

    public boolean set(Object value) {
        return complete(value, null);
    }

    /**
     * A null error is accepted here and completes with no value and no error, unlike Guava's
     * settable futures, which reject null.
     */
    public boolean setException(Throwable error) {
        return complete(null, error);
    }

    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                executors.add(executor);
                return;
            }
        }
        executor.execute(listener);
    }

    private boolean complete(Object value, Throwable error) {
        synchronized (this) {
            if (done) {
                return false;
            }
            this.value = value;
            this.error = error;
            done = true;
        }
        for (int i = 0; i < listeners.size(); i++) {
            executors.get(i).execute(listeners.get(i));
        }
        listeners.clear();
        executors.clear();
        return true;
    }
}
