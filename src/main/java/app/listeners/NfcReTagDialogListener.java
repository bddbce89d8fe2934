/*
 * Answers the buttons of the main screen's dialogs, where the action code tells which dialog and
 * which button was pressed. Most actions only dismiss a dialog that the activity holds in a field,
 * so that field must be set before the button can be pressed. Action 2 finishes first-start setup
 * and, for one package name, chains a second prompt whose buttons come back here as actions 6 and
 * 7. Action 7 imports the database, or asks for storage permission first.
 */
package app.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.NFC_ReTAG;
import com.norvato.NFC_ReTAG.R;

import helpers.DialogHelper;
import permissions.PermissionHelper;

public final class NfcReTagDialogListener implements DialogInterface.OnClickListener {
    public final NFC_ReTAG activity;
    /**
     * Selects the branch, and any value outside 0 to 7 finishes the activity.
     */
    public final int action;

    public NfcReTagDialogListener(NFC_ReTAG activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NFC_ReTAG activity = this.activity;
        switch (action) {
            case 0:
                activity.notFoundDialog.dismiss();
                break;
            case 1:
                activity.editDialog.dismiss();
                break;
            case 2:
                // Only this package name gets the import prompt. Its yes and no buttons map to
                // actions 7 and 6 below.
                if (NFC_ReTAG.packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    DialogHelper.configure(builder, R.string.import_db_question, R.string.info_dialog, true)
                            .setPositiveButton(R.string.yesButton, new NfcReTagDialogListener(activity, 7))
                            .setNegativeButton(R.string.noButton, new NfcReTagDialogListener(activity, 6))
                    ;
                    // Kept on the activity so that action 6 can dismiss it.
                    activity.permissionDialog = builder.create();
                    activity.permissionDialog.show();
                }
                // These steps run for every package name, after the optional prompt is shown.
                activity.dbAdapter.cleanupReceivers(activity);
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putBoolean("first_start_pref", false);
                editor.putBoolean("first_start_2_7", false);
                // commit writes both flags synchronously, so they are stored before the
                // first-start dialog closes.
                editor.commit();
                activity.firstStartDialog.dismiss();
                break;
            case 3:
                activity.firstStartDialog.dismiss();
                activity.finish();
                break;
            case 4:
                try {
                    // If no screen handles the NFC settings action, the error is printed and the
                    // dialog still closes.
                    activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.nfcDisabledDialog.dismiss();
                break;
            case 5:
                activity.nfcDisabledDialog.dismiss();
                break;
            case 6:
                activity.permissionDialog.dismiss();
                break;
            case 7:
                // Runtime storage permission applies only from Android 6 (M). When it has to be
                // requested, no import runs here and only a toast is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED != PermissionHelper.checkStoragePermission(activity)) {
                    PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    Log.e("NFC ReTag", "permision started !!! ");
                    Toast.makeText(activity.getBaseContext(), R.string.toast_send_db_state, Toast.LENGTH_LONG).show();
                } else
                    activity.dbAdapter.importDatabase("firststart");
                break;
            default:
                activity.finish();
        }
    }
}
