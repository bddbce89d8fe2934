/*
 * Handles clicks on buttons of a dialog opened from the TagEdit_GB editor, then closes that
 * dialog. One branch opens the name dialog and tells content observers that this row's tag uri
 * changed; two identical branches store today's date with a counting flag; the rest set the
 * dontask flag. All writes go through the activity's preferences field, which the dontask branches
 * first reload from the default shared preferences.
 */
package app.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TagDB_Provider;
import com.norvato.NFC_ReTAG.TagEdit_GB;

import java.util.Calendar;

public final class TagEditGbMenuListener implements View.OnClickListener {
    
    public final Dialog dialog;
    /**
     * Values 1 and 3 behave the same, as do 2 and every value without a case.
     */
    public final int mode;
    public final TagEdit_GB editGb;

    public TagEditGbMenuListener(TagEdit_GB editGb, Dialog dialog, int mode) {
        this.mode = mode;
        this.editGb = editGb;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        final TagEdit_GB ag = editGb;
        switch (mode) {
            case 0:
                ag.showNameDialog();
                // Appends currentRowId as a path segment, so row 12 notifies smallTagUri followed
                // by segment 12; the null argument excludes no observer.
                ag.getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(TagEdit_GB.currentRowId)), null);
                dialog.dismiss();
                return;
            case 1:
                Calendar c = Calendar.getInstance();
                // Calendar fields 5, 2 and 1 are day of month, month and year; month is
                // zero-based, so a day in March stores mMonth 2.
                int mDay = c.get(5);
                int mMonth = c.get(2);
                int mYear = c.get(1);
                // Uses preferences as already set on the activity, without reloading it, so that
                // field must be non-null by this point.
                SharedPreferences.Editor editor = ag.preferences.edit();
                editor.putInt("mDay", mDay);
                editor.putInt("mMonth", mMonth);
                editor.putInt("mYear", mYear);
                editor.putBoolean("counting", true);
                editor.commit();
                Toast.makeText(ag.getBaseContext(), R.string.counting_started, Toast.LENGTH_LONG).show();
                // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
                dialog.cancel();
                return;
            case 2:
                ag.preferences = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor2 = ag.preferences.edit();
                editor2.putBoolean("dontask", true);
                editor2.commit();
                Toast.makeText(ag.getBaseContext(), R.string.dont_bother_you, Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
            case 3:
                Calendar c2 = Calendar.getInstance();
                int mDay2 = c2.get(5);
                int mMonth2 = c2.get(2);
                int mYear2 = c2.get(1);
                SharedPreferences.Editor editor3 = ag.preferences.edit();
                editor3.putInt("mDay", mDay2);
                editor3.putInt("mMonth", mMonth2);
                editor3.putInt("mYear", mYear2);
                editor3.putBoolean("counting", true);
                editor3.commit();
                Toast.makeText(ag.getBaseContext(), R.string.counting_started, Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
            default:
                ag.preferences = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor4 = ag.preferences.edit();
                editor4.putBoolean("dontask", true);
                editor4.commit();
                Toast.makeText(ag.getBaseContext(), R.string.dont_bother_you, Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
        }
    }
}
