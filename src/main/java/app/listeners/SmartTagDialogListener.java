/*
 * Button handler for the dialog of a Write_smarttag that may open a store listing and then closes
 * activity.dialog, not the DialogInterface given to onClick. The mode from the constructor picks
 * the branch. Unlike MarketDialogListener, an unlisted mode here starts the pro version listing
 * rather than only closing.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.Write_smarttag;

public final class SmartTagDialogListener implements DialogInterface.OnClickListener {

    // 6          = open the plugin's store page, then close the dialog
    // 8, default = open the pro version's store page, then close the dialog
    // others     = close the dialog
    public final int                       mode;
    /**
     * Supplies the dialog to close and the context that starts the store activity; its dialog
     * field must be set before a click arrives.
     */
    public final Write_smarttag activity;

    public SmartTagDialogListener(Write_smarttag activity, int clickType) {
        this.mode     = clickType;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.mode) {

            // Modes 0 to 5, 7 and 9 only dismiss.
            case 0:
                activity.dialog.dismiss();
                break;

            case 1:
                activity.dialog.dismiss();
                break;

            case 2:
                activity.dialog.dismiss();
                break;

            case 3:
                activity.dialog.dismiss();
                break;

            case 4:
                activity.dialog.dismiss();
                break;

            case 5:
                activity.dialog.dismiss();
                break;

            case 6:
                // open Google Play — plugin
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=com.example.expertplugin"));
                    activity.startActivity(marketIntent);
                } catch (Exception ignored) {
                }
                activity.dialog.dismiss();
                break;

            case 7:
                activity.dialog.dismiss();
                break;

            case 8:
                // open Google Play — pro version
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=com.example.proversion"));
                    activity.startActivity(marketIntent);
                } catch (Exception ignored) {
                }
                activity.dialog.dismiss();
                break;

            case 9:
                activity.dialog.dismiss();
                break;

            // Reached by negative modes and anything above 9, which all open the pro version
            // listing just as mode 8 does.
            default:
                // open Google Play — pro version
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=com.example.proversion"));
                    activity.startActivity(marketIntent);
                } catch (Exception ignored) {
                }
                activity.dialog.dismiss();
                break;
        }
    }
}
