/*
 * Shows a long error toast about launching an app for an AutomodeRunnable. Kind 0 shows only the
 * string resource, while every other kind adds the runnable's argument in parentheses.
 */
package app.listeners;

import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.automode;
import helpers.DialogHelper;

public final class ToastRunnable implements Runnable {
    public final int kind;
    /**
     * The toast's context, owner activity and argument all come from this object.
     */
    public final AutomodeRunnable outer;

    public ToastRunnable(AutomodeRunnable outer, int kind) {
        this.kind = kind;
        this.outer = outer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Toast.makeText(this.outer.owner.context, this.outer.owner.getString(R.string.error_launch_app), Toast.LENGTH_LONG).show();
                return;
            default:
                automode dialogActivity = this.outer.owner;
                automode automode = dialogActivity.context;
                StringBuilder msg1 = new StringBuilder();
                // appendText gets the error resource id and " (" for msg1. The argument and a
                // closing ")" are then appended before the toast is shown.
                DialogHelper.appendText(dialogActivity, R.string.error_launch_app, msg1, " (");
                Toast.makeText(automode, msg1.append(this.outer.argument).append(")").toString(), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
