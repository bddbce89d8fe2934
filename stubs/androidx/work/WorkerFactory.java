// Stand-in for WorkManager's default WorkerFactory: makes a worker of the named class, or null.
package androidx.work;

import android.content.Context;
import android.util.Log;

public class WorkerFactory {
    public ListenableWorker a(Context context, String className, WorkerParameters parameters) {
        try {
            return Class.forName(className).asSubclass(ListenableWorker.class)
                    .getConstructor(Context.class, WorkerParameters.class).newInstance(context, parameters);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("WorkerFactory", "Could not instantiate " + className, e);
            return null;
        }
    }
}
