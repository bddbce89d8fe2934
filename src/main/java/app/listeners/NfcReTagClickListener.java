/*
 * Handles taps on two main-screen views. Action 0 opens a list of trigger choices, and
 * DialogActionListener kind 1 routes whatever is picked; any other action opens the database
 * screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.norvato.NFC_ReTAG.NFC_ReTAG;
import com.norvato.NFC_ReTAG.R;

public final class NfcReTagClickListener implements View.OnClickListener {
    public final NFC_ReTAG activity;
    public final int action;

    public NfcReTagClickListener(NFC_ReTAG activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NFC_ReTAG activity = this.activity;
        switch (action) {
            case 0:
                String[] triggerItems = activity.getResources().getStringArray(R.array.triggerlistfiltered);
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle(R.string.title_dialog_2);
                // Passing this listener lets kind 1 reach the activity, and storing the dialog
                // lets it dismiss a pick that matches nothing.
                build.setItems(triggerItems, new DialogActionListener(1, this, triggerItems));
                activity.triggerDialog = build.create();
                activity.triggerDialog.show();
                break;
            default:
                activity.openActivity("ShowDB.class");
        }
    }
}
