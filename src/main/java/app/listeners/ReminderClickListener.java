/*
 * Handles a button in the reminder dialog, picking its action by the mode given at construction.
 * Modes 0 and 2 store today's day, month and year in the screen's preferences and turn counting
 * on. Mode 1 and every other mode set the dontask flag instead. Each path shows a toast and then
 * cancels the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ShowDB;

import java.util.Calendar;

public final class ReminderClickListener implements View.OnClickListener {
    public final int mode;
    public final ShowDB db;
    public final Dialog dialog;

    public ReminderClickListener(ShowDB showDB, Dialog dialog, int mode) {
        this.mode = mode;
        this.db = showDB;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog localDialog;
        switch (this.mode) {
            case 0: {
                localDialog = this.dialog;

                // Calendar.MONTH is zero-based, so January is stored as 0, and anything reading
                // mMonth must use the same base.
                Calendar calendar = Calendar.getInstance();
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);
                // commit writes synchronously, so the values are stored before the toast appears
                // and the dialog closes.
                this.db.prefs.edit().putInt("mDay", mDay)
                        .putInt("mMonth", mMonth)
                        .putInt("mYear", mYear)
                        .putBoolean("counting", true)
                        .commit();

                Toast.makeText(this.db.getBaseContext(), R.string.reminder_set, Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                // db.prefs is replaced with the app's default preferences before writing, so later
                // reads through db.prefs use that store as well.
                this.db.prefs = PreferenceManager.getDefaultSharedPreferences(this.db.getBaseContext());
                this.db.prefs.edit().putBoolean("dontask", true).commit();

                Toast.makeText(this.db.getBaseContext(), R.string.setting_apply, Toast.LENGTH_LONG).show();
                localDialog = this.dialog;
                break;
            }
            case 2: {
                localDialog = this.dialog;

                Calendar calendar = Calendar.getInstance();
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);
                this.db.prefs.edit().putInt("mDay", mDay)
                        .putInt("mMonth", mMonth)
                        .putInt("mYear", mYear)
                        .putBoolean("counting", true)
                        .commit();

                Toast.makeText(this.db.getBaseContext(), R.string.reminder_set, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                this.db.prefs = PreferenceManager.getDefaultSharedPreferences(this.db.getBaseContext());
                this.db.prefs.edit().putBoolean("dontask", true).commit();

                Toast.makeText(this.db.getBaseContext(), R.string.setting_apply, Toast.LENGTH_LONG).show();
                localDialog = this.dialog;
                break;
            }
        }
        // Every branch assigns the dialog, so it is cancelled whatever the mode.
        localDialog.cancel();
    }
}
