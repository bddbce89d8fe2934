// Stand-in for the licensing library's LicenseChecker. Bound to the licence service, it hands each
// queued check to the stand-in server, which always refuses; a failed bind is refused too. No key
// is made or checked: access is never granted.
package licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

public class LicenseChecker implements ServiceConnection {
    public static final SecureRandom RANDOM = new SecureRandom();

    public final Context context;
    public final DeviceLimiter policy;
    // Handed on to each check, which the stand-in server refuses without reading them.
    public String packageName;
    public String versionCode;
    public final Queue<LicenseResponseTask> pendingChecks = new LinkedList<>();
    public final Handler handler;
    public LicenseServer service;

    public LicenseChecker(Context context, DeviceLimiter policy) {
        this.context = context;
        this.policy = policy;
        // The owner quits this looper when it is destroyed, so it must not be the main one.
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void runChecks() {
        LicenseResponseTask task;
        LicenseServer server = service;
        while ((task = pendingChecks.poll()) != null) {
            // The answer comes on the checker's own thread, as the store's service answers later.
            final LicenseResponseTask check = task;
            handler.post(() -> server.checkLicense(check));
        }
    }

    public synchronized void handleServiceConnectionError(LicenseResponseTask task) {
        task.callback.dontAllow(LicenseCheckerCallback.RETRY);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new LicenseServer();
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
