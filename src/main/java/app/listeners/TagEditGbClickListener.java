/*
 * Routes a click in the TagEdit_GB editor to one action chosen by the fixed mode given at
 * construction. The cycle steppers change the static currentCycle of TagEdit_GB, bounded by
 * cycleCount and shared by every instance, then show it in cycleText and call reloadCursor. Other
 * modes require non-empty title and uid before opening the activity list for currentRowId, open a
 * store page and set the dontask preference, or save the tag and finish.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TagEdit_GB;

public final class TagEditGbClickListener implements View.OnClickListener {
    
    /**
     * Selects the onClick branch; values with no case, such as 7 or -1, reach the default that
     * saves and finishes.
     */
    public final int mode;
    public final TagEdit_GB editGb;

    public TagEditGbClickListener(TagEdit_GB editGb, int mode) {
        this.mode = mode;
        this.editGb = editGb;
    }

    public final void onClick(View v) {
        final TagEdit_GB ag = editGb;
        switch (mode) {
            case 0:
                // Advances only below cycleCount: currentCycle 4 with cycleCount 5 becomes 5 and
                // cycleText shows 5; further clicks change nothing.
                if (TagEdit_GB.currentCycle < TagEdit_GB.cycleCount) {
                    TextView cycleView = ag.cycleText;
                    int cycle = ++TagEdit_GB.currentCycle;
                    cycleView.setText(String.valueOf(cycle));
                    ag.reloadCursor();
                    return;
                }
                return;
            case 1:
                ag.showTagInfo();
                return;
            case 2:
                // Never goes below 1; at 1 the click returns without touching cycleText or
                // reloading the cursor.
                if (TagEdit_GB.currentCycle > 1) {
                    TextView cycleView2 = ag.cycleText;
                    int cycle2 = --TagEdit_GB.currentCycle;
                    cycleView2.setText(String.valueOf(cycle2));
                    ag.reloadCursor();
                    return;
                }
                return;
            case 3:
                String iTitle = ag.titleText.getText().toString();
                String iUid = ag.uidText.getText().toString();
                // Rejects only exactly empty text, showing a centered toast; whitespace counts as
                // valid input.
                if (iTitle.equals("") || iUid.equals("")) {
                    Toast toast = Toast.makeText(ag, R.string.enter_valid_data, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                ag.openActivityList(TagEdit_GB.currentRowId, -1L);
                return;
            case 4:
            case 6:
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("market://details?id=" + ag.getPackageName()));
                    ag.startActivity(intent2);
                } catch (Exception e) {
                    Log.d("NfcTagApp", e.toString());
                }
                // These lines run whether or not the store launch succeeded, because the catch
                // only logs and falls through.
                Toast.makeText(ag.getBaseContext(), R.string.will_restart, Toast.LENGTH_LONG).show();
                // preferences is reloaded from the default shared preferences before writing, so a
                // null field on the activity does no harm here.
                ag.preferences = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor = ag.preferences.edit();
                editor.putBoolean("dontask", true);
                editor.commit();
                return;
            case 5:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=com.example.tagapp.pro"));
                    ag.startActivity(intent);
                } catch (Exception e2) {
                    Log.d("NfcTagApp", e2.toString());
                }
                // Shows the same toast as modes 4 and 6 but writes no preference.
                Toast.makeText(ag.getBaseContext(), R.string.will_restart, Toast.LENGTH_LONG).show();
                return;
            default:
                // RESULT_OK is set before saveTag so the caller gets it after finish.
                ag.setResult(Activity.RESULT_OK);
                Long currentRowId = TagEdit_GB.currentRowId;
                ag.saveTag();
                ag.finish();
                return;
        }
    }
}
