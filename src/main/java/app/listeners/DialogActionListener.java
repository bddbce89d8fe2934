/*
 * Routes the clicks of many app dialogs through one listener class. The int code chosen at
 * construction picks the branch, and two untyped objects carry what that branch needs. Each call
 * site must therefore pass a target and payload of exactly the types its branch casts to, or the
 * click fails with a ClassCastException. The branches import an NFC tag template into the
 * database, route trigger menu picks to screens, react to a detected tag, format or write a tag,
 * import a database, pick a calendar, cancel widget setup, and answer a JavaScript prompt.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.ConnectPlugin;
import com.norvato.NFC_ReTAG.Import_ActivityTag;
import com.norvato.NFC_ReTAG.NFC_ReTAG;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver;
import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_lost_mod;
import com.norvato.NFC_ReTAG.Ndef_format_tag;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ReTag_prefs;
import com.norvato.NFC_ReTAG.Show_Log;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.Widget_config;
import com.norvato.NFC_ReTAG.Write_ActivityTag;
import com.norvato.NFC_ReTAG.Write_smarttag;

import java.io.IOException;
import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector: 0 through 9 pick the numbered cases, and every other value, including the
     * 10 set by the prompt constructor, falls to the default branch that confirms a JavaScript
     * prompt.
     */
    public final int kind;
    /**
     * The object the branch acts on, whose expected type depends on kind: for example
     * Import_ActivityTag for 0, NfcReTagClickListener for 1 and EditText for the prompt branch.
     */
    public final Object target;
    /**
     * Branch input, such as the NFC intent, a tag ID, a Tag, a string array or ID list indexed by
     * the clicked position, or the JsPromptResult to confirm.
     */
    public final Object payload;

    public DialogActionListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds the prompt-answer listener, which reads the EditText on click and passes its text to
     * the JsPromptResult.
     */
    public DialogActionListener(JsPromptResult result, EditText editText) {
        this.kind = 10;
        this.target = editText;
        this.payload = result;
    }

    /**
     * The which argument is the clicked item position for the list dialogs of kinds 1, 5 and 6;
     * the other branches do not read it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                Import_ActivityTag importTagActivity = (Import_ActivityTag) target;
                Intent intent = (Intent) payload;
                // Only the first record of the first NDEF message is read, and its raw payload
                // bytes become text in the platform default charset.
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                // Cleared first, so text left from an earlier import is not reused when this
                // intent carries no messages.
                importTagActivity.tagPayloadText = null;
                if (rawMessages != null) {
                    NdefRecord[] records = ((NdefMessage) rawMessages[0]).getRecords();
                    importTagActivity.tagPayloadText = new String(records[0].getPayload());
                }
                Log.v("safa", "Received nfc retag activity tag: " + importTagActivity.tagPayloadText);
                Time time = new Time();
                time.setToNow();
                // Stamps the template name with the current local time, down to the minute.
                String template = "Imported template (" + time.format("%Y-%m%d-%H:%M") + ")";
                Log.v("safa", template);
                // With no NDEF messages in the intent, tagPayloadText stays null, so nothing is
                // imported and no toast is shown.
                if (importTagActivity.tagPayloadText != null) {
                    // The payload holds activity/parameter pairs separated by the degree sign
                    String[] values = importTagActivity.tagPayloadText.split("°", -1);
                    // At least two fields are needed for one activity/parameter pair, so a payload
                    // without a degree sign yields a single value and gets the importErr toast.
                    if (values.length > 1) {
                        Log.v("safa", "Count: " + values.length);
                        // A row ID above zero means the template row was inserted, and that ID
                        // links each activity row written below; any other result shows
                        // importErr2.
                        long rowId = importTagActivity.tagAdapter.insertTemplate(template);
                        if (rowId > 0) {
                            // Walks the values two at a time, so "a°p1°b°p2" yields the pairs
                            // (a,p1) and (b,p2). The limit -1 keeps trailing empty fields: "a°p1°"
                            // gives three values and one pair. A lone last value is skipped
                            // because index + 1 must stay inside the array.
                            for (int count = 1, index =0;
                                 index + 1 < values.length; index = index + 2, count++) {
                                importTagActivity.tagIdText = values[index];
                                importTagActivity.tagTypeText = values[index + 1];
                                importTagActivity.tagAdapter.insertTemplateActivity(rowId, importTagActivity.tagIdText, importTagActivity.tagTypeText, importTagActivity.tagTypeText);
                                Log.v("safa", "Counter: " + Integer.toString(count));
                                Log.v("safa", "activity: " + importTagActivity.tagIdText);
                                Log.v("safa", "parameter: " + importTagActivity.tagTypeText);
                            }
                            // The database is closed only on this success path, after every
                            // activity row is written.
                            importTagActivity.tagAdapter.closeDatabase();
                            Toast.makeText(importTagActivity.getBaseContext(), R.string.write_reTag, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(importTagActivity.getBaseContext(), R.string.importErr2, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(importTagActivity.getBaseContext(), R.string.importErr, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                String[] triggerItems = (String[]) payload;
                // which indexes the same array the dialog was built from, so the chosen text can
                // be compared with the string resources below.
                String selectedItem = triggerItems[which];
                // The target is the click listener that opened this dialog, and its activity owns
                // both the trigger dialog and the screen launcher.
                NFC_ReTAG mainActivity = ((NfcReTagClickListener) target).activity;
                // Matching compares displayed text with localized resources, so the list entries
                // and these resources must keep the same wording.
                if (selectedItem.equals(mainActivity.getString(R.string.show_temp))) {
                    mainActivity.openActivity("ShowTemplate.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.write_temp))) {
                    mainActivity.openActivity("Write_tag.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.write_tag))) {
                    mainActivity.openActivity("Write_smarttag.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.format))) {
                    mainActivity.openActivity("Ndef_format_tag.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.import_temp))) {
                    mainActivity.openActivity("Import_ActivityTag.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.bluetooth_write_tag))) {
                    mainActivity.openActivity("Write_BT_tag.class");
                } else if (selectedItem.equals(mainActivity.getString(R.string.title_activity_wifi_add))) {
                    mainActivity.openActivity("add_wifi_trigger");
                } else if (selectedItem.equals(mainActivity.getString(R.string.title_activity_battery_level_add))) {
                    mainActivity.openActivity("add_battery_trigger");
                } else if (selectedItem.equals(mainActivity.getString(R.string.show_log))) {
                    // The log screen is started directly instead of through openActivity.
                    mainActivity.startActivity(new Intent(mainActivity.getBaseContext(), Show_Log.class));
                } else if (selectedItem.equals(mainActivity.getString(R.string.title_activity_bluetooth_add))) {
                    mainActivity.openActivity("add_bluetooth_trigger");
                }  else if (selectedItem.equals(mainActivity.getString(R.string.title_activity_power_add))) {
                    mainActivity.openActivity("add_power_trigger");
                } else if (selectedItem.equals(mainActivity.getString(R.string.title_activity_boot_add))) {
                    mainActivity.openActivity("add_boot_trigger");
                } else {
                    // Text that matches no entry only closes the dialog.
                    mainActivity.triggerDialog.dismiss();
                }
                break;
            case 2:
                NFC_ReTAG_receiver nfcReTAGReceiver = (NFC_ReTAG_receiver) target;
                String resultTagId = (String) payload;
                // The free slots for type 0 decide what a detected tag does: 1 opens TagEdit, 2
                // shows the tag notice, and any other value the limit notice.
                int triggerType = nfcReTAGReceiver.tagDbAdapter.getFreeCycleSlots(0);
                if (triggerType == 1) {
                    Intent tagEditIntent = new Intent(nfcReTAGReceiver.getBaseContext(), TagEdit.class);
                    // Trigger type 0 and the tag UID tell TagEdit which tag it is handling.
                    tagEditIntent.putExtra("RETAG_TRIGGER_TYPE", 0);
                    tagEditIntent.putExtra("UID", resultTagId);
                    nfcReTAGReceiver.startActivity(tagEditIntent);
                } else if (triggerType == 2)
                    nfcReTAGReceiver.alerts.showTagNotice(0, nfcReTAGReceiver, resultTagId);
                else
                    nfcReTAGReceiver.alerts.showLimitNotice(nfcReTAGReceiver, true);
                break;
            case 3:
                // Follows the same flow as kind 2 but for the lost_mod receiver, and TagEdit gets
                // only the UID, with no RETAG_TRIGGER_TYPE extra.
                NFC_ReTAG_receiver_lost_mod nfcReTAGLostReceiver = (NFC_ReTAG_receiver_lost_mod) target;
                String lostTagId = (String) payload;
                int lostTriggerType = nfcReTAGLostReceiver.tagDbAdapter.getFreeCycleSlots(0);
                if (lostTriggerType == 1) {
                    Intent tagEditIntent = new Intent(nfcReTAGLostReceiver.getBaseContext(), TagEdit.class);
                    tagEditIntent.putExtra("UID", lostTagId);
                    nfcReTAGLostReceiver.startActivity(tagEditIntent);
                } else if (lostTriggerType == 2)
                    nfcReTAGLostReceiver.alerts.showTagNotice(0, nfcReTAGLostReceiver, lostTagId);
                else
                    nfcReTAGLostReceiver.alerts.showLimitNotice(nfcReTAGLostReceiver, true);
                break;
            case 4:
                try {
                    // An error of either kind shows the messageTag2 toast through the format
                    // screen's static context.
                    Ndef_format_tag.formatTag((Ndef_format_tag) target, (Tag) payload);
                } catch (IOException | FormatException e) {
                    Toast.makeText(Ndef_format_tag.appContext, R.string.messageTag2, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case 5:
                // which picks the entry to import from the string array that was shown.
                ReTag_prefs prefsActivity = (ReTag_prefs) target;
                String choice = ((String[]) payload)[which];
                // The backup call comes before the import, and the items dialog is cancelled only
                // after both calls return.
                prefsActivity.dbAdapter.backupDatabase(6);
                prefsActivity.dbAdapter.importDatabase(choice);
                prefsActivity.itemsDialog.cancel();
                break;
            case 6:
                // Unchecked cast: the payload must be a list of Integer calendar IDs in the same
                // order as the dialog items.
                ArrayList<Integer> calendarIds = (ArrayList<Integer>) payload;
                Log.e("SettingsActivity", "CalendarID: " + calendarIds.get(which).toString() + " item position: " + which);
                String selectedCalendarIdStr = calendarIds.get(which).toString();
                ReTag_prefs settingsPrefsActivity = (ReTag_prefs) target;
                // ConnectPlugin receives ACTIVITY 3, the calendar ID as a string PARAMETER, and
                // MODUS 4.
                Intent startCalenderActivity = new Intent(settingsPrefsActivity.getBaseContext(), ConnectPlugin.class);
                startCalenderActivity.putExtra("ACTIVITY", 3);
                startCalenderActivity.putExtra("PARAMETER", selectedCalendarIdStr);
                startCalenderActivity.putExtra("MODUS", 4);
                // A failure to start the plugin screen is only logged, and the settings screen
                // stays open.
                try {
                    settingsPrefsActivity.startActivity(startCalenderActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("NFC ReTag", "plugin pref timestamp error");
                }
                break;
            case 7:
                Intent resultValue = (Intent) payload;
                Widget_config widgetConfigActivity = (Widget_config) target;
                // The widget host treats the configuration as cancelled.
                widgetConfigActivity.setResult(Activity.RESULT_CANCELED, resultValue);
                widgetConfigActivity.configDialog.dismiss();
                // The cursor may never have been opened, so it is closed only when present, before
                // the activity finishes.
                if (widgetConfigActivity.cursor != null)
                    widgetConfigActivity.cursor.close();
                widgetConfigActivity.finish();
                break;
            case 8:
                Write_ActivityTag writeTagActivity = (Write_ActivityTag) target;
                try {
                    Tag tag = (Tag) payload;
                    // Radio buttons are checked in the order h0, h2, h1, and when none of them is
                    // checked the URI write is used.
                    if (writeTagActivity.h0Radio.isChecked())
                        Write_ActivityTag.writeTag(writeTagActivity, tag);
                    else if (writeTagActivity.h2Radio.isChecked())
                        writeTagActivity.writeTagWithFreeProRecords(tag);
                    else if (writeTagActivity.h1Radio.isChecked())
                        Write_ActivityTag.writePayloadOnly(writeTagActivity, tag);
                    else
                        Write_ActivityTag.writeTagWithUri(writeTagActivity, tag);
                } catch (IOException e) {
                    // An I/O failure shows messageTag with the payload size held in
                    // Write_ActivityTag; a FormatException only prints its stack trace and shows
                    // no toast.
                    Toast.makeText(Write_ActivityTag.context, writeTagActivity.getString(R.string.messageTag) + " (" + Write_ActivityTag.payloadSize + " bytes)", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    // As with kind 8, an I/O failure shows the messageTag toast, while a
                    // FormatException only prints its trace.
                    Write_smarttag.writeTag((Write_smarttag) target, (Tag) payload);
                } catch (IOException e) {
                    Toast.makeText(Write_smarttag.appContext, R.string.messageTag, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Reached by kind 10 from the prompt constructor and by any other unlisted kind,
                // which must then carry an EditText and a JsPromptResult.
                String promptValue = ((EditText) target).getText().toString();
                ((JsPromptResult) payload).confirm(promptValue);
        }
    }
}
