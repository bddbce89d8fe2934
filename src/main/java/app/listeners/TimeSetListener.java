/*
 * Records the chosen time on the activity and stores it as both the parameter and the name of
 * action 23. A row is inserted when activityId is -1 and updated otherwise, and then the activity
 * finishes.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

import com.norvato.NFC_ReTAG.liste;

import java.util.Locale;

/**
 * Stores the picked time as "HH:mm" parameter of the {@link liste} activity.
 */
public final class TimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {
    public final liste activity;

    public TimeSetListener(liste activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.hour = hourOfDay;
        activity.minute = minute;
        // Both parts are zero-padded, so hour 7 and minute 5 become "07:05".
        String time = String.format(Locale.US, "%02d", hourOfDay) + ":"
                + String.format(Locale.US, "%02d", activity.minute);


        // A new insert keeps the returned id in activityId, so the activity then refers to the
        // stored row.
        if (activity.activityId == -1) {
            //neuer EINTRAG
            activity.activityId = activity.saveActivity(String.valueOf(23), activity.tagId, time, time, liste.cycleId);

        } else {

            //UPDATE
            activity.updateActivity(activity.activityId, activity.tagId, String.valueOf(23), time, time);
            Log.v("NFC ReTag", "Parameter: " + "ON");
        }
        activity.finish();
    }



}
