package app.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.gms.internal.measurement.v2_2;
import com.norvato.NFC_ReTAG.liste;

import java.util.Locale;

/**
 * Saves a time entry from three pickers, a text field and a checkbox as activity type "51".
 */
public final class PickerConfirmListener implements DialogInterface.OnClickListener {
    public final liste list;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;
    public final EditText labelField;
    public final CheckBox enabledBox;

    public PickerConfirmListener(liste liste, NumberPicker numberPicker, NumberPicker numberPicker2, NumberPicker numberPicker3, EditText editText, CheckBox checkBox) {
        this.list = liste;
        this.hourPicker = numberPicker;
        this.minutePicker = numberPicker2;
        this.secondPicker = numberPicker3;
        this.labelField = editText;
        this.enabledBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        String formattedString;
        // Locale.US keeps ASCII digits whatever the device locale. %02d pads, so 7 becomes "07".
        String formattedString2 = String.format(Locale.US, "%02d", this.hourPicker.getValue());
        String formattedString3 = String.format(Locale.US, "%02d", this.minutePicker.getValue());
        String formattedString4 = String.format(Locale.US, "%02d", this.secondPicker.getValue());
        String string = this.labelField.getText().toString();
        if (!this.enabledBox.isChecked()) {
            formattedString = "0";
        } else {
            formattedString = "1";
        }
        String data = v2_2.f(formattedString, v2_2.f(formattedString2, formattedString3, formattedString4), string);
        // The display label is flag, text, then time. Checked, "Alarm" and 7:5:30 give "1 Alarm
        // 07:05:30".
        String string2 = formattedString + " " + string + " " + formattedString2 + ":" + formattedString3 + ":" + formattedString4;
        // An activityId of -1 saves a new row, otherwise that row is updated.
        if (this.list.activityId == -1) {
            this.list.saveActivity("51", this.list.tagId, data, string2, liste.cycleId);
        } else {
            this.list.updateActivity(this.list.activityId, this.list.tagId, "51", data, string2);
        }
        this.list.timeDialog.dismiss();
        this.list.finish();
    }
}
