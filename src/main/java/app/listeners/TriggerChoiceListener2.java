/*
 * Turns the button picked in the trigger handler's choice dialog into a connected flag. The flag
 * is combined with the trigger type and the base UID into a full trigger UID, and then the TagEdit
 * activity is started for it. An unstored UID starts TagEdit for a new entry; a stored one also
 * passes the existing row id and cycle 1. Both paths dismiss the action dialog and finish the
 * handler, except when the UID comes back empty.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.TagEdit;

/**
 * Choice dialog callback of the trigger handler: derives the connected flag
 * (and for some trigger actions the label) from the clicked button, then opens
 * the tag editor for the resulting trigger UID.
 */
public final class TriggerChoiceListener2 implements android.content.DialogInterface.OnClickListener {
    public final int trigger_action;
    public final String uid;
    public final NFC_ReTAG_trigger_handler trigger;
    /**
     * Set from the database lookup on each click; it is a boxed Boolean and is read unboxed below.
     */
    public Boolean connected;

    public TriggerChoiceListener2(NFC_ReTAG_trigger_handler trigger, int trigger_action, String uid) {
        this.trigger = trigger;
        this.trigger_action = trigger_action;
        this.uid = uid;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Stays -1 for trigger actions other than 3, 4, 6 and 8.
        int connectedFlag = -1;

        // For actions 3 and 6 the first button means connected (1). For actions 4 and 8 the first
        // button means 0, and the label is replaced as well.
        if(trigger_action ==3){
            if (which == 0) {
                connectedFlag = 1;
            } else {
                connectedFlag = 0;
            }

        }

        if(trigger_action ==4){
            if (which == 0) {
                // The label set here reaches TagEdit through the RETAG_TRIGGER_SSID extra.
                trigger.triggerLabel = trigger.getString(R.string.battery_low);
                connectedFlag = 0;
            } else {
                trigger.triggerLabel = trigger.getString(R.string.battery_okay);
                connectedFlag = 1;
            }

        }

        if(trigger_action ==6){
            if (which == 0) {
                connectedFlag = 1;
            } else {
                connectedFlag = 0;
            }

        }

        if(trigger_action ==8){
            if (which == 0) {
                trigger.triggerLabel = trigger.getString(R.string.power_unplugged);
                connectedFlag = 0;

            } else {
                trigger.triggerLabel = trigger.getString(R.string.power_plugged);
                connectedFlag = 1;
            }
        }
        //make full UID


        String uid3 = NFC_ReTAG_trigger_handler.buildTriggerUid(trigger.triggerType, connectedFlag, uid);

        // An empty UID is logged, and the handler finishes without starting TagEdit or dismissing
        // the action dialog.
        if (!"".equals(uid3)) {

            connected = trigger.isUidInDb(uid3);

        } else {

            Log.e(trigger.logTag, "TRIGGER ERROR uid null");
            trigger.finish();
            return;

        }
        //Tag not stored yet, open the editor for a new entry
        if (!connected) {
            Intent intentTag3 = new Intent(trigger.getBaseContext(), TagEdit.class);
            intentTag3.putExtra("UID", uid3);
            intentTag3.putExtra("RETAG_TRIGGER_SSID", trigger.triggerLabel);
            intentTag3.putExtra("RETAG_TRIGGER_TYPE", trigger.triggerType);
            intentTag3.putExtra("EDITMODE", "EDITMODE");
            intentTag3.putExtra("RETAG_TRIGGER_isCONNECTED", connectedFlag);
            trigger.startActivity(intentTag3);

        } else {

            //tag is already stored, notify and edit the existing row
            Toast toast = Toast.makeText(trigger.getApplicationContext(), trigger.getString(R.string.already_in_db), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Only this path passes ROWID_EDIT, which names the row already stored for this UID.
            String ROWID_EDIT = trigger.getRowId(uid3);
            Intent intentTag3 = new Intent(trigger.getBaseContext(), TagEdit.class);
            intentTag3.putExtra("UID", uid3);
            intentTag3.putExtra("EDITMODE", "EDITMODE");
            intentTag3.putExtra("ROWID_EDIT", ROWID_EDIT);
            intentTag3.putExtra("RETAG_TRIGGER_SSID", trigger.triggerLabel);
            intentTag3.putExtra("RETAG_TRIGGER_TYPE", trigger.triggerType);
            intentTag3.putExtra("RETAG_TRIGGER_isCONNECTED", connectedFlag);
            // Only this path sets CYCLE_ID, and it is fixed to 1.
            intentTag3.putExtra("CYCLE_ID", 1);
            trigger.startActivity(intentTag3);
        }
        trigger.actionDialog.dismiss();
        trigger.finish();
    }

}
