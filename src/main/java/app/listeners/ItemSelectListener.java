/*
 * Saves the item picked from a list dialog as the parameter of the configured action. A new row is
 * inserted when activityId is -1 and the existing row is updated otherwise. The handler then
 * closes the relevant dialog and finishes the activity. The two modes differ in what is stored and
 * which dialog they dismiss.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import com.norvato.NFC_ReTAG.liste;

/**
 * Item dialog callback of the {@link liste} activity. Mode 0 stores the index
 * of the picked item with its text as name; any other mode stores the picked
 * text as both parameter and name.
 */
public final class ItemSelectListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final liste activity;
    public final String[] items;
    public final int action;

    public ItemSelectListener(liste activity, String[] items, int action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0:
                String parameter = items[which];
                // Example: picking the third item stores "2" as the parameter and that item's text
                // as the display name.
                String parameter_ITEM_1_zeroformat = String.valueOf(which);

                Log.v("NFC ReTag", "Parameter: " + parameter + " = " + which);
                if (activity.activityId == -1) {
                    //neuer EINTRAG
                    activity.saveActivity(String.valueOf(action), activity.tagId, parameter_ITEM_1_zeroformat, parameter, liste.cycleId);

                } else {

                    //UPDATE
                    activity.updateActivity(activity.activityId, activity.tagId, String.valueOf(action), parameter_ITEM_1_zeroformat, parameter);
                }

                // Mode 0 belongs to the choice dialog, so that dialog is the one dismissed here.
                activity.choiceDialog.dismiss();
                activity.finish();

                break;

            default:
                // The text itself is stored twice here, so the parameter equals the display name.
                String itemid = items[which];

                if (activity.activityId == -1) {
                    //neuer EINTRAG
                    activity.saveActivity(String.valueOf(action), activity.tagId, itemid, itemid, liste.cycleId);

                } else {

                    //UPDATE
                    activity.updateActivity(activity.activityId, activity.tagId, String.valueOf(action), itemid, itemid);
                }


                Log.v("NFC ReTag", "Parameter: " + itemid);
                // This mode closes the Wi-Fi dialog instead of the choice dialog.
                activity.wifiDialog.dismiss();
                activity.finish();


                break;
        }

    }

}
