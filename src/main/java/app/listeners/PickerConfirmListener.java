/*
 * Builds a timer activity of type "51" from three number pickers, a text field and a checkbox,
 * then saves it or updates it on liste and finishes that screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.norvato.NFC_ReTAG.liste;

import java.util.Locale;

public final class PickerConfirmListener implements DialogInterface.OnClickListener {
    public final liste list;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;
    public final EditText labelField;
    public final CheckBox enabledBox;

    public PickerConfirmListener(liste liste, NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker secondPicker, EditText labelField, CheckBox enabledBox) {
        this.list = liste;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.secondPicker = secondPicker;
        this.labelField = labelField;
        this.enabledBox = enabledBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String enabledFlag;
        // Locale.US keeps the digits ASCII, and %02d pads to two places, so 1 hour, 5 minutes and
        // 30 seconds give "01", "05" and "30".
        String hours = String.format(Locale.US, "%02d", this.hourPicker.getValue());
        String minutes = String.format(Locale.US, "%02d", this.minutePicker.getValue());
        String seconds = String.format(Locale.US, "%02d", this.secondPicker.getValue());
        String label = this.labelField.getText().toString();
        if (!this.enabledBox.isChecked()) {
            enabledFlag = "0";
        } else {
            enabledFlag = "1";
        }
        // The flag comes first, then hhmmss, then the label. Ticked, 01:05:30 and "Tea" give
        // "1010530Tea", shown as "1 Tea 01:05:30".
        String data = enabledFlag + hours + minutes + seconds + label;
        String displayLabel = enabledFlag + " " + label + " " + hours + ":" + minutes + ":" + seconds;
        // -1 creates a new activity under the static cycleId; any other id updates that activity.
        if (this.list.activityId == -1) {
            this.list.saveActivity("51", this.list.tagId, data, displayLabel, liste.cycleId);
        } else {
            this.list.updateActivity(this.list.activityId, this.list.tagId, "51", data, displayLabel);
        }
        this.list.timeDialog.dismiss();
        this.list.finish();
    }
}
