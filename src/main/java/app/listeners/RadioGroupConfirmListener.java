/*
 * Reads four groups of three radio buttons into a four-digit string. It stores that string as both
 * data and label of an activity of type "53", then closes the dialog and finishes liste.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.norvato.NFC_ReTAG.liste;

public final class RadioGroupConfirmListener implements DialogInterface.OnClickListener {
    public final liste list;
    /**
     * Each group holds three buttons, passed first to third, and their order sets the digit each
     * one gives.
     */
    public final RadioButton group1First;
    public final RadioButton group1Second;
    public final RadioButton group1Third;
    public final RadioButton group2First;
    public final RadioButton group2Second;
    public final RadioButton group2Third;
    public final RadioButton group3First;
    public final RadioButton group3Second;
    public final RadioButton group3Third;
    public final RadioButton group4First;
    public final RadioButton group4Second;
    public final RadioButton group4Third;

    public RadioGroupConfirmListener(liste liste, RadioButton group1First, RadioButton group1Second, RadioButton group1Third, RadioButton group2First, RadioButton group2Second, RadioButton group2Third, RadioButton group3First, RadioButton group3Second, RadioButton group3Third, RadioButton group4First, RadioButton group4Second, RadioButton group4Third) {
        this.list = liste;
        this.group1First = group1First;
        this.group1Second = group1Second;
        this.group1Third = group1Third;
        this.group2First = group2First;
        this.group2Second = group2Second;
        this.group2Third = group2Third;
        this.group3First = group3First;
        this.group3Second = group3Second;
        this.group3Third = group3Third;
        this.group4First = group4First;
        this.group4Second = group4Second;
        this.group4Third = group4Third;
    }

    // Each group gives "2" for its first button, "1" for its second, otherwise "0"
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A group with no button checked also gives "0", the same as its third button.
        String weekMasking = this.group1First.isChecked() ? "2" : this.group1Second.isChecked() ? "1" : this.group1Third.isChecked() ? "0" : "0";
        String montheMasking = this.group2First.isChecked() ? "2" : this.group2Second.isChecked() ? "1" : this.group2Third.isChecked() ? "0" : "0";
        String yearMasking = this.group3First.isChecked() ? "2" : this.group3Second.isChecked() ? "1" : this.group3Third.isChecked() ? "0" : "0";
        String reserve = this.group4First.isChecked() ? "2" : this.group4Second.isChecked() ? "1" : this.group4Third.isChecked() ? "0" : "0";
        // The digits run in group order. Group 1 on its first button, group 2 on its second and
        // groups 3 and 4 on their third give "2100".
        String data = weekMasking + montheMasking + yearMasking + reserve;
        liste list = this.list;
        // -1 saves a new activity under the static cycleId; any other id updates the existing one.
        if (list.activityId == -1) {
            this.list.saveActivity("53", this.list.tagId, data, data, liste.cycleId);
        } else {
            this.list.updateActivity(this.list.activityId, this.list.tagId, "53", data, data);
        }
        this.list.radioDialog.dismiss();
        this.list.finish();
    }
}
