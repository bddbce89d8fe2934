/*
 * The mode given at construction fixes both the behaviour and how the untyped fields are cast, so
 * callers must pass matching types. Both paths either insert a new activity row when activityId is
 * -1 or update the existing row, then close their dialog and finish the activity. A rejected URL
 * leaves the activity open with nothing saved.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.liste;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialog callback of the {@link liste} activity.
 *
 * <ul>
 *   <li>mode 0: {@code items} holds the cycle count per item and
 *       {@code ssidField}/{@code nameField} hold the item ids and names;
 *       item 0 stores the value for all items, any other item opens a
 *       cycle choice handled by {@link ParamChoiceListener}.</li>
 *   <li>other modes: {@code items} is a check box and
 *       {@code ssidField}/{@code nameField} are edit texts; stores the
 *       entered URL if it is valid.</li>
 * </ul>
 */
public final class ItemPickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final liste activity;
    /**
     * An Integer array in mode 0 and a CheckBox otherwise; the casts below fail if the type does
     * not match the mode.
     */
    public final Object items;
    /**
     * In mode 0 this field is also read by the cycle choice listener, which indexes it with the
     * picked item position.
     */
    public final Object ssidField;
    public final Object nameField;

    public ItemPickListener(liste activity, Object items, Object ssidField, Object nameField, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.ssidField = ssidField;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int itemId) {
        switch (mode) {

            case 0:
                if (itemId == 0) {
                    if (activity.activityId == -1) {
                        //neuer EINTRAG
                        activity.saveActivity(String.valueOf(50), activity.tagId, "-99000", "-99000", liste.cycleId);

                    } else {

                        //UPDATE
                        activity.updateActivity(activity.activityId, activity.tagId, String.valueOf(50), "-99000", "-99000");
                    }
                    activity.cycleDialog.dismiss();
                    activity.finish();
                } else {
                    ArrayList<String> bezeichnung = new ArrayList<String>();
                    // Builds one label per cycle, numbered from 1; for example, a count of 3
                    // yields three labels ending in 1, 2 and 3.
                    for (int i = 0; i < ((Integer[]) items)[itemId]; i++) {
                        bezeichnung.add(activity.getString(R.string.cycle) + " " + (i + 1));

                    }
                    final String[] deviceList = bezeichnung.toArray(new String[bezeichnung.size()]);

                    AlertDialog.Builder deviceListDialog = new AlertDialog.Builder(activity);
                    deviceListDialog.setTitle(R.string.choose_cycle);

                    // The picked item position is passed as the action argument, which the cycle
                    // listener uses to index the id and name arrays.
                    deviceListDialog.setItems(deviceList, new ParamChoiceListener(itemId, 0, this));

                    activity.itemDialog = deviceListDialog.create();
                    activity.itemDialog.show();
                }
                break;


            default:
                String message = ((CheckBox) items).isChecked() ? "1" : "0";
                String item = ((EditText)ssidField).getText().toString().trim();

                // Packs the flag digit, the four-digit URL length, the URL and the trimmed second
                // field; for example, a checked box with a 10-character URL gives a string
                // starting with "10010", followed by the URL.
                String itemSSID =message+  String.format(Locale.US, "%04d", (int)item.length()) + item + ((EditText)nameField).getText().toString().trim();

                Uri m_uri= Uri.parse(item);

                // Text without a host or authority, such as a bare word, is rejected with a toast;
                // nothing is stored and the activity stays open.
                if (m_uri.getHost()==null || m_uri.getAuthority()== null) {

                    Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invalid_url), Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    if (activity.activityId == -1) {

                        activity.saveActivity("55", activity.tagId, itemSSID, itemSSID, liste.cycleId);

                    } else {
                        activity.updateActivity(activity.activityId, activity.tagId, "55", itemSSID, itemSSID);
                    }
                    activity.twoFieldDialog.dismiss();
                    activity.finish();
                }
                break;
        }

    }

}
