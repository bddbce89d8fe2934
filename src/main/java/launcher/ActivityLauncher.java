package launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dispatch.DispatchRunnable;

import com.norvato.NFC_ReTAG.automode;

/**
 * Starts one activity of another app for automode, the parameter being "package/#/activity".
 * When the start fails, DispatchRunnable kind 11 shows the failure with the label on the main
 * looper.
 */
public final class ActivityLauncher implements Runnable {
    public final automode owner;
    public final String packageName;
    public final String activityName;
    public final String label;

    public ActivityLauncher(automode owner, String packageName, String activityName, String label) {
        this.owner = owner;
        this.packageName = packageName;
        this.activityName = activityName;
        this.label = label;
    }

    @Override
    public final void run() {
        // The same wait as AutomodeRunnable's app launch.
        owner.waitSeconds("1111");
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(packageName, activityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.context.startActivity(intent);
        } catch (Exception e) {
            Log.e("NFC ReTag", "Activity launch failed: " + label, e);
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(11, this));
        }
    }
}
