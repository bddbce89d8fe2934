/*
 * Routes a tap on a list-dialog item to one of several screens, with the branch chosen by the kind
 * fixed at construction. For kinds 0 to 5 the tapped index i picks matching entries from first and
 * second, and context is the screen (or the holder of that screen) to update. The default kind
 * instead reads first as a CheckBox and second as an EditText, checks the typed URL and stores it.
 * Each branch except the invalid-URL exit closes the dialog it came from, and the branches that
 * store an activity on liste also finish that screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.Show_Launch_List;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.TagEdit_GB;
import com.norvato.NFC_ReTAG.liste;
import trigger.TriggerHolder;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 5 each have their own case; any other value takes the URL branch.
     */
    public final int kind;
    public final Object context;
    /**
     * A String[] of shown names for kinds 0 to 5, and the CheckBox for the default kind.
     */
    public final Object first;
    /**
     * A String[] parallel to first for kinds 0, 1, 3, 4 and 5, a single String prefix for kind 2,
     * and the EditText for the default kind.
     */
    public final Object second;

    public ChoiceClickListener(Object context, Object first, Object second, int kind) {
        this.kind = kind;
        this.context = context;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                // Both arrays are indexed by the same i, so they must have the same length. A
                // shorter second array throws ArrayIndexOutOfBoundsException.
                String deviceName = ((String[]) this.first)[i];
                String deviceAddress = ((String[]) this.second)[i];
                // showActionDialog gets code 6, then the address, then the name. The bluetooth
                // dialog is dismissed only after that call returns.
                NFC_ReTAG_trigger_handler handler = (NFC_ReTAG_trigger_handler) this.context;
                Log.e(handler.logTag, "BT name: " + deviceName + " BT ID:" + deviceAddress);
                ((NFC_ReTAG_trigger_handler) this.context).showActionDialog(6, deviceAddress, deviceName);
                ((NFC_ReTAG_trigger_handler) this.context).bluetoothDialog.dismiss();
                return;
            }
            case 1: {
                String ssid = ((String[]) this.first)[i];
                String bssid = ((String[]) this.second)[i];
                TriggerHolder holder = (TriggerHolder) this.context;
                Log.e(((NFC_ReTAG_trigger_handler) holder.handler).logTag, "SSID: " + ssid + " BSSID:" + bssid);
                NFC_ReTAG_trigger_handler handler = (NFC_ReTAG_trigger_handler) holder.handler;
                // Code 3 is passed with the BSSID before the SSID. active is cleared before
                // pendingDialog is cancelled, so a TriggerCancelListener of kind 0 on that dialog
                // sets the flag again instead of finishing.
                handler.showActionDialog(3, bssid, ssid);
                ((NFC_ReTAG_trigger_handler) holder.handler).active = false;
                ((NFC_ReTAG_trigger_handler) holder.handler).pendingDialog.cancel();
                return;
            }
            case 2: {
                // unit joins the prefix and the activity with "/#/": prefix "p" and activity "A"
                // give "p/#/A". Both fields are set before the dialog is dismissed and
                // saveActivity is called.
                String activityName = ((String[]) this.first)[i];
                ((Show_Launch_List) ((ListItemClickListener) this.context).host).value = activityName;
                ((Show_Launch_List) ((ListItemClickListener) this.context).host).unit = (String) this.second + "/#/" + activityName;
                ((Show_Launch_List) ((ListItemClickListener) this.context).host).dialog.dismiss();
                ((Show_Launch_List) ((ListItemClickListener) this.context).host).saveActivity();
                return;
            }
            case 3: {
                TagEdit tagEdit = (TagEdit) this.context;
                Toast.makeText(tagEdit.getApplicationContext(), tagEdit.getString(R.string.template_selected) + ((String[]) this.first)[i] + " ID: " + ((String[]) this.second)[i], Toast.LENGTH_SHORT).show();
                ((TagEdit) this.context).pendingLabel = ((String[]) this.second)[i];
                // pendingLabel is set first and then parsed. An ID that is not numeric throws
                // NumberFormatException before any template is copied.
                long tagId = TagEdit.tagId;
                // The template rows are copied for the static currentCycle and tagId, and the
                // screen then reloads its cycle data and its list.
                long templateId = Long.parseLong(((TagEdit) this.context).pendingLabel.toString());
                ((TagEdit) this.context).dbAdapter.copyTemplateToActivities(TagEdit.currentCycle, tagId, templateId);
                ((TagEdit) this.context).reloadCycleData();
                ((TagEdit) this.context).refreshActivityList();
                return;
            }
            case 4: {
                TagEdit_GB tagEditGb = (TagEdit_GB) this.context;
                Toast.makeText(tagEditGb.getApplicationContext(), tagEditGb.getString(R.string.template_selected) + ((String[]) this.first)[i] + " ID: " + ((String[]) this.second)[i], Toast.LENGTH_SHORT).show();
                ((TagEdit_GB) this.context).pendingText = ((String[]) this.second)[i];
                // Same flow as kind 3, but for TagEdit_GB, using currentRowId, reloadCursor and
                // loadActivityList.
                long rowId = TagEdit_GB.currentRowId;
                long templateId = Long.parseLong(((TagEdit_GB) this.context).pendingText.toString());
                ((TagEdit_GB) this.context).dbAdapter.copyTemplateToActivities(TagEdit_GB.currentCycle, rowId, templateId);
                ((TagEdit_GB) this.context).reloadCursor();
                ((TagEdit_GB) this.context).loadActivityList();
                return;
            }
            case 5: {
                liste liste = (liste) this.context;
                Toast.makeText(liste.getApplicationContext(), liste.getString(R.string.template_selected) + ((String[]) this.first)[i] + " ID: " + ((String[]) this.second)[i], Toast.LENGTH_SHORT).show();
                String templateId = ((String[]) this.second)[i];
                String templateName = ((String[]) this.first)[i];
                long activityId = ((liste) this.context).activityId;
                // -1 selects saveActivity, which stores a new activity of type "44" under the
                // static cycleId. Any other id updates that activity in place. The two calls take
                // their arguments in different orders: type comes first for save, and after tagId
                // for update.
                if (activityId == -1) {
                    ((liste) this.context).saveActivity(String.valueOf(44), ((liste) this.context).tagId, templateId, templateName, liste.cycleId);
                } else {
                    ((liste) this.context).updateActivity(activityId, ((liste) this.context).tagId, String.valueOf(44), templateId, templateName);
                }
                ((liste) this.context).templateDialog.dismiss();
                ((liste) this.context).finish();
                return;
            }
            default: {
                CheckBox checkBox = (CheckBox) this.first;
                EditText editText = (EditText) this.second;
                // The flag is "1" when the box is ticked and "0" otherwise.
                String checkedFlag = checkBox.isChecked() ? "1" : "0";
                String url = editText.getText().toString();
                Uri uri = Uri.parse(url);
                String data = uri.getHost() != null && uri.getAuthority() != null ? checkedFlag + url : "";
                if (uri.getHost() == null || uri.getAuthority() == null) {
                    liste liste = (liste) this.context;
                    Toast.makeText(liste.getApplicationContext(), ((liste) this.context).getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
                    // An invalid URL returns here, before anything is saved, the dialog is
                    // dismissed or the screen is finished.
                    return;
                }
                long activityId = ((liste) this.context).activityId;
                // The activity type is "54", and the same string serves as both data and label.
                if (activityId == -1) {
                    ((liste) this.context).saveActivity("54", ((liste) this.context).tagId, data, data, liste.cycleId);
                } else {
                    ((liste) this.context).updateActivity(activityId, ((liste) this.context).tagId, "54", data, data);
                }
                ((liste) this.context).checkTextDialog.dismiss();
                ((liste) this.context).finish();
            }
        }
    }
}
