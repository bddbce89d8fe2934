/*
 * Builds an intent that asks another app to run a named task, with optional variables carried as
 * two parallel string lists.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Random;

public final class TaskerIntent extends Intent {
    
    public static final Random random = new Random();

    public TaskerIntent(String taskName) {
        super("net.dinglisch.android.tasker.ACTION_TASK");
        // A random id in the data uri makes each intent differ from others with the same action.
        setData(Uri.parse("id:" + Long.toString(random.nextLong())));
        this.putExtra("version_number", "1.1");
        this.putExtra("task_name", taskName);
    }
    
    /**
     * Appends one name and one value at the same index, so they pair up; the first call creates
     * both lists and stores them as extras.
     */
    public final void addVariable(String name, String value) {
        ArrayList<String> names = null;
        ArrayList<String> values = null;
        if (hasExtra("varNames")) {
            names = this.getStringArrayListExtra("varNames");
            values = this.getStringArrayListExtra("varValues");
        } else {
            names = new ArrayList<>();
            values = new ArrayList<>();
            putStringArrayListExtra("varNames", names);
            putStringArrayListExtra("varValues", values);
        }
        names.add(name);
        values.add(value);
    }
}
