package tasks;

import android.content.Intent;

import com.norvato.NFC_ReTAG.liste;

/**
 * Opens Tasker's task picker for liste's Tasker actions (activityNR 10 and 42 alike). The picked
 * task name comes back to liste.onActivityResult under requestCode as the result's data string.
 */
public final class TaskerRunnable implements Runnable {
    public final int requestCode;
    public final liste activity;

    public TaskerRunnable(int activityNR, int requestCode, liste activity) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivityForResult(new Intent("net.dinglisch.android.tasker.ACTION_TASK_SELECT"), requestCode);
    }
}
