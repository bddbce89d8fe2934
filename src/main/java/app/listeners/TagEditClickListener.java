/*
 * Routes a click in the tag editor to one action chosen by the fixed mode given at construction.
 * The cycle steppers read and write TagEdit's static currentCycle, bounded by cycleCount, so every
 * listener and editor instance sees the same value; after changing it they refresh
 * currentCycleView and call reloadCycleData. Other modes check the title and uid fields before
 * opening the activity list, open a store page and record a preference, or save the tag and finish
 * the editor.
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
import com.norvato.NFC_ReTAG.TagEdit;

public final class TagEditClickListener implements View.OnClickListener {
    
    /**
     * Selects the branch of onClick; any value without its own case, such as 7 or -1, falls to the
     * save-and-finish default.
     */
    public final int mode;
    public final TagEdit edit;

    public TagEditClickListener(TagEdit iag, int mode) {
        this.mode = mode;
        this.edit = iag;
    }

    public final void onClick(View v) {
        final TagEdit ag = edit;
        switch (mode) {
            case 0:
                // Steps forward only while below cycleCount: with currentCycle 2 and cycleCount 3
                // it becomes 3 and the view shows 3, and a second click then does nothing.
                if (TagEdit.currentCycle < TagEdit.cycleCount) {
                    TextView tagCycleView = ag.currentCycleView;
                    int cycle = ++TagEdit.currentCycle;
                    tagCycleView.setText(String.valueOf(cycle));
                    ag.reloadCycleData();
                    return;
                }
                return;
            case 1:
                ag.showTagInfoDialog();
                return;
            case 2:
                // Steps back but never below 1; at 1 the click is ignored and reloadCycleData is
                // not called.
                if (TagEdit.currentCycle > 1) {
                    TextView tagCycleView2 = ag.currentCycleView;
                    int cycle2 = --TagEdit.currentCycle;
                    tagCycleView2.setText(String.valueOf(cycle2));
                    ag.reloadCycleData();
                    return;
                }
                return;
            case 3:
                String title = ag.titleView.getText().toString();
                String uid = ag.uidView.getText().toString();
                // Either field empty stops here with a centered toast; text made only of spaces is
                // not empty and passes on to openActivityList.
                if (title.equals("") || uid.equals("")) {
                    Toast toast = Toast.makeText(ag, R.string.enter_valid_data, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                ag.openActivityList(TagEdit.tagId, -1L);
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
                // The toast and the dontask flag are written even when startActivity threw, since
                // the catch above only logs.
                Toast.makeText(ag.getBaseContext(), R.string.will_restart, Toast.LENGTH_LONG).show();
                ag.prefs = PreferenceManager.getDefaultSharedPreferences(ag.getBaseContext());
                SharedPreferences.Editor editor = ag.prefs.edit();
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
                // Unlike modes 4 and 6, this branch leaves the dontask preference untouched.
                Toast.makeText(ag.getBaseContext(), R.string.will_restart, Toast.LENGTH_LONG).show();
                return;
            default:
                // RESULT_OK is set before saving and finishing.
                ag.setResult(Activity.RESULT_OK);
                Long tagId = TagEdit.tagId;
                ag.saveTag();
                ag.finish();
                return;
        }
    }
}
