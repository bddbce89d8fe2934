/*
 * Opens a single-choice dialog that lists the trigger types when its view is clicked. The chosen
 * row is kept in selected: the row listener updates it, and the positive button's listener reads
 * it to act on that row.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ShowDB;

public final class TriggerChoiceDialog implements View.OnClickListener {
    public final ShowDB db;
    public int selected;

    public TriggerChoiceDialog(ShowDB showDB) {
        this.db = showDB;
        this.selected = 0;
    }

    @Override
    public final void onClick(View view) {
        ShowDB showDB = this.db;
        // Reset to 0 to match the row checked when the dialog opens, so accepting without a tap
        // acts on the first row.
        this.selected = 0;
        String[] triggerNames = showDB.getResources().getStringArray(R.array.triggers_array_str);
        AlertDialog.Builder builder = new AlertDialog.Builder(showDB)
                .setTitle(showDB.getString(R.string.shortcut_choice))
                .setSingleChoiceItems(triggerNames, 0, new TriggerChoiceListener(this, 1))
                .setCancelable(true)
                .setPositiveButton(R.string.set_icon, new TriggerChoiceListener(this, 0))
                .setNegativeButton(R.string.dialog_cancel_str, new ConstantDialogListener(7));
        builder.create().show();
    }
}
