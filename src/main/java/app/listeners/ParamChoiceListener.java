/*
 * Builds a parameter string and display name from a dialog choice and saves or updates the
 * activity row, then closes the dialogs and finishes the activity. The untyped activity field must
 * be an ItemPickListener in mode 0 and the liste activity in every other mode, or the casts fail.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import com.norvato.NFC_ReTAG.liste;

/**
 * Dialog callback that stores an activity parameter. Mode 0 stores the cycle
 * picked for an item chosen through {@link ItemPickListener}; any other mode
 * stores the Wi-Fi settings entered in the {@link liste} form.
 */
public final class ParamChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final Object activity;
    /**
     * In mode 0 this is the item position from the first dialog, used as an array index; otherwise
     * it is the action id that gets saved.
     */
    public final int action;

    public ParamChoiceListener(int action, int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0:
                // Example: picking the second cycle gives "002" followed by the item's id, and the
                // name gains " C2".
                String itemIdParameter = String.format("%03d", which + 1) + ((String[]) ((ItemPickListener) activity).ssidField)[action];
                String itemIdText = ((String[]) ((ItemPickListener) activity).nameField)[action] + " C" + (which + 1);
                Log.v("NFC ReTag", "parameter: " + itemIdParameter + " name: " + itemIdText);
                // Mode 0 reaches the activity only through the first listener, since it holds no
                // direct reference to it.
                if (((ItemPickListener) activity).activity.activityId == -1) {
                    //neuer EINTRAG
                    ((ItemPickListener) activity).activity.saveActivity(String.valueOf(50), ((ItemPickListener) activity).activity.tagId, itemIdParameter, itemIdText, liste.cycleId);

                } else {

                    //UPDATE
                    ((ItemPickListener) activity).activity.updateActivity(((ItemPickListener) activity).activity.activityId, ((ItemPickListener) activity).activity.tagId, String.valueOf(50), itemIdParameter, itemIdText);
                }
                ((ItemPickListener) activity).activity.itemDialog.dismiss();
                ((ItemPickListener) activity).activity.cycleDialog.dismiss();
                ((ItemPickListener) activity).activity.finish();

                break;

            default:
                liste listeActivity = (liste) activity;

                // The spinner position takes a single character only while it stays below 10.
                String wifiIndex = String.valueOf(listeActivity.spinner.getSelectedItemPosition());

                int wifiNameLength = listeActivity.mWifiSSID.getText().toString().length();
                //leading 0 nötig für parameter da feste länge
                String wifiNamelength = wifiNameLength < 10 ? "0" + String.valueOf(wifiNameLength) : String.valueOf(wifiNameLength);

                // The layout is the two-digit SSID length, then the SSID, the spinner index and
                // the key. For example, SSID "home" with index 1 gives "04home1" followed by the
                // key. An SSID of 100 or more characters yields a three-digit length.
                String wifiParameter = wifiNamelength + listeActivity.mWifiSSID.getText().toString() + wifiIndex + listeActivity.mWifiKey.getText().toString();
                String wifiName = listeActivity.mWifiSSID.getText().toString() + " *** ";
                // the parameter holds the Wi-Fi key, so only the masked name is logged
                Log.v("NFC ReTag", "Parameter: " + wifiName);
                if (listeActivity.activityId == -1) {
                    //neuer EINTRAG
                    listeActivity.saveActivity(String.valueOf(action), listeActivity.tagId, wifiParameter, wifiName, liste.cycleId);

                } else {

                    //UPDATE
                    listeActivity.updateActivity(listeActivity.activityId, listeActivity.tagId, String.valueOf(action), wifiParameter, wifiName);
                }

                // Only the second Wi-Fi dialog is closed before the activity finishes.
                listeActivity.wifiDialog2.dismiss();
                listeActivity.finish();
                break;
        }
    }

}
