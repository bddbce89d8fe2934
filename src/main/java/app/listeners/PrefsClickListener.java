/*
 * Handles clicks on preference rows of the ReTag_prefs screen, with the int passed in choosing the
 * action. Most values show a note or confirmation dialog whose OK button hands over to a
 * MultiActionClickListener with its own number. Other values check storage permission, start
 * ConnectPlugin for a result, or open Write_tag. Plugin results and permission answers come back
 * to ReTag_prefs under the request codes used here (13, 17, 18, 19 and 99).
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.ConnectPlugin;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ReTag_prefs;
import com.norvato.NFC_ReTAG.Write_tag;
import permissions.PermissionHelper;
import helpers.DialogHelper;

public final class PrefsClickListener implements Preference.OnPreferenceClickListener
{
    /**
     * Selects the branch in onPreferenceClick; values without a case of their own open Write_tag.
     */
    public final int accessFineLocationRequest;
    public final ReTag_prefs prefs;


    public PrefsClickListener(ReTag_prefs prefs_, int accessFineLocationRequest)
    {
        this.accessFineLocationRequest = accessFineLocationRequest;
        prefs = prefs_;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (accessFineLocationRequest)
        {
            // Any value without its own case, such as a negative number or one above 17, opens
            // Write_tag.
            default:
                ((ReTag_prefs) this.prefs).startActivity(new Intent(((ReTag_prefs) this.prefs).getBaseContext(), Write_tag.class));
                break;


            // Values 0 to 3, 5 to 7, 9 and 11 show the same receiver note. They differ only in the
            // MultiActionClickListener number their OK button carries (4 to 10, 12 and 13 in that
            // order).
            case 0:
                AlertDialog.Builder builder2 = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder2, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(4, this));
                builder2.create().show();
                break;

            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(5, this));
                builder.create().show();
                break;

            case 2:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(6, this));
                builder.create().show();
                break;

            case 3:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(7, this));
                builder.create().show();
                break;

            // Storage permission is checked only when disable_autobackup_pref is stored as false;
            // a missing pref counts as true and nothing happens. Below API 23 the permission is
            // granted at install, so only newer systems get the toast and the request under code
            // 99.
            case 4:
                ReTag_prefs prefs = (ReTag_prefs) this.prefs;
                String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (!prefs.prefs.getBoolean("disable_autobackup_pref", true) && Build.VERSION.SDK_INT >= 23 && PermissionHelper.checkSelfPermission(prefs.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(prefs.getBaseContext(), R.string.toast_storage_permission, Toast.LENGTH_LONG).show();
                    PermissionHelper.requestPermissions(prefs, new String[] { permission }, 99);
                }
                break;

            case 5:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(8, this));
                builder.create().show();
                break;

            case 6:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(9, this));
                builder.create().show();
                break;

            case 7:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(10, this));
                builder.create().show();
                break;

            // Value 8 uses the tag-lost note text instead and hands on to listener 11.
            case 8:
                builder = new AlertDialog.Builder((Context)this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_tag_lost_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(11, this));
                builder.create().show();
                break;

            case 9:
                builder = new AlertDialog.Builder((ReTag_prefs) this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(12, this));
                builder.create().show();
                break;

            // Value 10 warns before import: OK hands on to listener 3 and Cancel to
            // ConstantDialogListener(3). Its last argument to DialogHelper.g is true, unlike the
            // note dialogs.
            case 10:
                builder = new AlertDialog.Builder((ReTag_prefs) this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.import_warning, R.string.warning, true)).setPositiveButton(R.string.ok, new MultiActionClickListener(3, this)).setNegativeButton(R.string.cancel, new ConstantDialogListener(3));
                builder.create().show();
                break;

            case 11:
                builder = new AlertDialog.Builder((ReTag_prefs) this.prefs);
                ((AlertDialog.Builder)DialogHelper.g(builder, R.string.receiver_changed_info, R.string.note, false)).setPositiveButton(R.string.ok, new MultiActionClickListener(13, this));
                builder.create().show();
                break;

            // Backs up at once when write permission is held. Otherwise it shows a toast and
            // requests the permission under code 13, and nothing is backed up in this click.
            case 12:
                prefs = (ReTag_prefs) this.prefs;
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (Build.VERSION.SDK_INT >= 23 && PermissionHelper.checkSelfPermission(prefs.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(prefs.getBaseContext(), R.string.toast_storage_permission, Toast.LENGTH_LONG).show();
                    PermissionHelper.requestPermissions(prefs, new String[] { permission }, 13);
                }
                else
                    prefs.dbAdapter.backupDatabase(0);
                break;

            // Starts ConnectPlugin with activity 2, parameter "1" and modus 4; its result comes
            // back to ReTag_prefs as request code 18.
            case 13:
                Intent intent_;
                intent_ = new Intent(((ReTag_prefs) this.prefs).getBaseContext(), ConnectPlugin.class);
                intent_.putExtra("ACTIVITY", 2);
                intent_.putExtra("PARAMETER", "1");
                intent_.putExtra("MODUS", 4);
                // A failed launch, such as no matching activity, is logged and the click still
                // counts as handled.
                try {
                    ((ReTag_prefs) this.prefs).startActivityForResult(intent_, 18);
                }
                catch (Exception e) {
                    Log.e("NFC ReTag", "Plugin intent error (timestamp prefs)");
                    e.printStackTrace();
                }
                Log.v("safa prefs", "plugin request: timestamp prefs");
                break;

            // Same as value 13 but with activity 4 and request code 19; both log the same error
            // text.
            case 14:
                intent_ = new Intent(((ReTag_prefs) this.prefs).getBaseContext(), ConnectPlugin.class);
                intent_.putExtra("ACTIVITY", 4);
                intent_.putExtra("PARAMETER", "1");
                intent_.putExtra("MODUS", 4);
                try {
                    ((ReTag_prefs) this.prefs).startActivityForResult(intent_, 19);
                }
                catch (Exception e) {
                    Log.e("NFC ReTag", "Plugin intent error (timestamp prefs)");
                    e.printStackTrace();
                }
                Log.v("safa prefs", "plugin request: timestamp prefs");
                break;

            // Asks ConnectPlugin for the plugin status (activity -11, modus 0), answered under
            // request code 17; a launch error is only printed.
            case 15:
                prefs = (ReTag_prefs) this.prefs;
                Intent Plugin_intent;
                Plugin_intent = new Intent(prefs.getBaseContext(), ConnectPlugin.class);
                Plugin_intent.putExtra("ACTIVITY", -11);
                Plugin_intent.putExtra("PARAMETER", "check plugin status");
                Plugin_intent.putExtra("MODUS", 0);
                try
                {
                    prefs.startActivityForResult(Plugin_intent, 17);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Log.v("safa prefs", "start update plugin status");
                break;

            // Asks to confirm a settings reset: OK hands on to listener 14 and Cancel to
            // ConstantDialogListener(4).
            case 16:
                prefs = (ReTag_prefs) this.prefs;

                AlertDialog.Builder stopServerBuilder = new AlertDialog.Builder(prefs);
                stopServerBuilder.setTitle(R.string.reset_settings_title).setMessage(R.string.reset_settings_text).setPositiveButton(R.string.ok, new MultiActionClickListener(14, this)).setNegativeButton(R.string.cancel, new ConstantDialogListener(4));
                stopServerBuilder.create().show();
                break;

            case 17:
                final String[] selectionItems;
                prefs = (ReTag_prefs) this.prefs;

                selectionItems = prefs.getResources().getStringArray(R.array.repair_options);


                // The database is opened before the choice list is shown.
                prefs.dbAdapter.openDatabase();
                android.app.AlertDialog.Builder alert;
                alert = new android.app.AlertDialog.Builder(prefs);


                alert.setTitle(R.string.repair_title);

                // The list starts with nothing selected (-1). Each tap goes to listener 15, which
                // receives the tapped index as which; Cancel goes to ConstantDialogListener(5).
                alert.setSingleChoiceItems(selectionItems, -1, new MultiActionClickListener(15, this));

                alert.setNegativeButton(R.string.cancel, new ConstantDialogListener(5));



                alert.create().show();

                break;
        }
        // Returning true marks every click as handled, including failed plugin launches and
        // pending permission requests.
        return true;
    }
}
