package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.Ndef_format_tag;

/**
 * Dialog button callback of {@link Ndef_format_tag}. Mode 6 opens the store
 * page of the Expert plugin, mode 8 and any mode above 9 open the store page
 * of the PRO version; every mode closes the dialog.
 */
public final class FormatDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Ndef_format_tag activity;

    public FormatDialogListener(Ndef_format_tag activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listed modes only close the dialog, mode 6 leads to the Expert plugin, and mode 8
        // and every unlisted mode lead to the PRO version.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
                activity.dialog.dismiss();
                break;
            case 6:
                // open the store page of the Expert plugin

                try {
                    // Any failure to start the store intent, such as no app handling market links,
                    // is swallowed so the dialog still closes.
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("market://details?id=com.norvato.NFC_ReTag_Expert_Plugin"));
                    activity.startActivity(i);

                } catch (Exception ignored2) {
                }
                activity.dialog.dismiss();
                break;
            case 8:
            default:

                // open the store page of the PRO version

                try {
                    // As above, a failed store intent is ignored and the dialog is still
                    // dismissed.
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("market://details?id=com.norvato.NFC_ReTAG_PRO"));
                    activity.startActivity(i);

                } catch (Exception ignored) {
                }
                activity.dialog.dismiss();
                break;
        }

    }
}
