/*
 * Handles clicks on buttons of a dialog opened from the TagEdit editor and then closes that
 * dialog. One branch shows the new tag dialog and notifies content observers of this tag's uri;
 * two identical branches save today's date and a counting flag; the others set the dontask flag.
 * All of them write through the activity's prefs field, which only the dontask branches reload
 * first.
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
import com.norvato.NFC_ReTAG.TagEdit;

import java.util.Calendar;

public final class TagEditMenuListener implements View.OnClickListener {
    
    public final Dialog dialog;
    /**
     * Modes 1 and 3 do the same work, and so do 2 and any value without a case.
     */
    public final int mode;
    public final TagEdit edit;

    public TagEditMenuListener(TagEdit iag, Dialog dialog, int mode) {
        this.mode = mode;
        this.edit = iag;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        final TagEdit ag = edit;
        switch (mode) {
            case 0:
                ag.showNewTagDialog();
                // tagId is appended as a path segment, so tag 7 notifies smallTagUri followed by
                // segment 7, with no observer excluded.
                ag.getContentResolver().notifyChange(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(TagEdit.tagId)), null);
                dialog.dismiss();
                return;
            case 1:
                Calendar c = Calendar.getInstance();
                // Fields 5, 2 and 1 are day of month, month and year; month counts from 0, so a
                // day in July stores mMonth 6.
                int mDay = c.get(5);
                int mMonth = c.get(2);
                int mYear = c.get(1);
                // prefs is used as it stands on the activity, so it must have been set before this
                // branch runs.
                SharedPreferences.Editor editor = ag.prefs.edit();
                editor.putInt("mDay", mDay);
                editor.putInt("mMonth", mMonth);
                editor.putInt("mYear", mYear);
                editor.putBoolean("counting", true);
                editor.commit();
                Toast.makeText(ag.getBaseContext(), R.string.counting_started, Toast.LENGTH_LONG).show();
                // cancel, not dismiss, so a cancel listener registered on the dialog is invoked as
                // well.
                dialog.cancel();
                return;
            case 2:
                ag.prefs = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor2 = ag.prefs.edit();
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
                SharedPreferences.Editor editor3 = ag.prefs.edit();
                editor3.putInt("mDay", mDay2);
                editor3.putInt("mMonth", mMonth2);
                editor3.putInt("mYear", mYear2);
                editor3.putBoolean("counting", true);
                editor3.commit();
                Toast.makeText(ag.getBaseContext(), R.string.counting_started, Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
            default:
                ag.prefs = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor4 = ag.prefs.edit();
                editor4.putBoolean("dontask", true);
                editor4.commit();
                Toast.makeText(ag.getBaseContext(), R.string.dont_bother_you, Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
        }
    }
}
