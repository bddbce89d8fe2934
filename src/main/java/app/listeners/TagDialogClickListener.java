/*
 * Reacts to a button press in a scanned-tag dialog, with mode deciding the outcome and the pressed
 * button ignored. Mode 0 asks the database adapter how to treat the tag, then either opens TagEdit
 * for a new entry or shows a notice through activity.alerts. Other modes look the UID up through
 * the content provider and open TagEdit in edit mode on the matching row.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.norvato.NFC_ReTAG.NFC_ReTAG;
import com.norvato.NFC_ReTAG.TagDB_Provider;
import com.norvato.NFC_ReTAG.TagEdit;

/**
 * Handles the buttons of the dialogs shown for a scanned tag.
 */
public final class TagDialogClickListener implements DialogInterface.OnClickListener {
    public final NFC_ReTAG activity;
    public final int mode;
    public final String uid;

    public TagDialogClickListener(NFC_ReTAG activity, String uid, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uid = uid;
    }

    /**
     * Mode 0 handles the scanned tag according to getFreeCycleSlots(0). Any other mode opens the
     * tag's saved entry for editing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                NFC_ReTAG activity = this.activity;
                int tagAction = activity.dbAdapter.getFreeCycleSlots(0);
                String str = this.uid;
                // A result of 1 opens a new TagEdit for the UID, 2 shows the tag notice, and
                // anything else the limit notice.
                if (tagAction == 1) {
                    Intent intent = new Intent(activity.getBaseContext(), TagEdit.class);
                    // A new entry starts TagEdit with trigger type 0 and the scanned UID as
                    // extras.
                    intent.putExtra("RETAG_TRIGGER_TYPE", 0);
                    intent.putExtra("UID", str);
                    activity.startActivity(intent);
                    return;
                } else if (tagAction != 2) {
                    activity.alerts.showLimitNotice(activity, Boolean.FALSE);
                    return;
                } else {
                    activity.alerts.showTagNotice(0, activity, str);
                    return;
                }
            default:
                Uri withAppendedPath = Uri.withAppendedPath(TagDB_Provider.autoTagUri, this.uid);
                String[] strArr = {"a._id", "uid"};
                NFC_ReTAG caller = this.activity;
                // The UID is appended to autoTagUri as the path. Only the first row's _id is used,
                // and when nothing matches ROWID_EDIT is an empty string.
                Cursor query = caller.getBaseContext().getContentResolver().query(withAppendedPath, strArr, null, null, null);
                String string;
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    string = query.getString(query.getColumnIndexOrThrow("_id"));
                } else {
                    string = "";
                }
                // The cursor is closed before TagEdit is started.
                query.close();
                Intent intent2 = new Intent(caller.getBaseContext(), TagEdit.class);
                intent2.putExtra("UID", this.uid);
                intent2.putExtra("EDITMODE", "EDITMODE");
                intent2.putExtra("ROWID_EDIT", string);
                caller.startActivity(intent2);
                return;
        }
    }
}
