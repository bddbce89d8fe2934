package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.PCheck_norvato;

/**
 * Dialog callback of {@link PCheck_norvato}:
 *
 * <ul>
 *   <li>mode 0: finishes the activity</li>
 *   <li>mode 1: runs the license check again</li>
 *   <li>other modes: opens the app's store page and finishes the activity</li>
 * </ul>
 */
public final class PCheckDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final PCheck_norvato activity;

    public PCheckDialogListener(PCheck_norvato activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0:
                activity.finish();
                break;

            case 1:
                // Mode 1 does not finish, so the activity stays open for the repeated check.
                activity.checkLicense();
                break;

            default:
                // The store page is built from the running package name, and a failed start is
                // ignored so that finish still runs.
                try {

                    // open the app's page in the store
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + activity.getPackageName())));

                } catch (Exception ignored) {
                }
                activity.finish();
                break;

        }
    }


}
