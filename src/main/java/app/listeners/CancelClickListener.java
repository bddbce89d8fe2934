/*
 * Click handler for the Write_ActivityTag screen that either cancels the activity's open dialog or
 * shows a help message. The mode set at construction picks the branch. The help dialog replaces
 * whatever confirmDialog the activity held, and its OK button uses ConstantDialogListener(13),
 * which does nothing in its own handler.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.Write_ActivityTag;
import helpers.DialogHelper;

public final class CancelClickListener implements View.OnClickListener {

    // 0 = close the info dialog
    // 1 = show a message dialog
    public final int                   mode;
    public final Write_ActivityTag activity;

    public CancelClickListener(Write_ActivityTag activity, int clickType) {
        this.mode     = clickType;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {

        switch (this.mode) {

            // info dialog cancel — close info dialog
            case 0:
                // cancel() also notifies any cancel listener set on that dialog before it is
                // dismissed.
                activity.dialog.cancel();
                break;

            // Any mode other than 0 builds a new message dialog and replaces
            // activity.confirmDialog.
            default:
                AlertDialog.Builder info_dialog = new AlertDialog.Builder(activity);
                DialogHelper.configure(info_dialog, R.string.help_activity_tag, R.string.help, true)
                        .setPositiveButton(R.string.ok, new ConstantDialogListener(13));
                activity.confirmDialog = info_dialog.create();
                // The dialog is shown before its message view is looked up, since AlertDialog
                // builds its views on show; the message text is then set to size 14.
                activity.confirmDialog.show();
                ((TextView) activity.confirmDialog.findViewById(android.R.id.message)).setTextSize(14);
                break;
        }
    }
}
