package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.Write_ActivityTag;

public final class MarketDialogListener implements DialogInterface.OnClickListener {

    // 0      = open the plugin's store page, then close the dialog
    // 2, 4   = open the pro version's store page, then close the dialog
    // others = close the dialog
    public final int                   mode;
    /**
     * Supplies both the alert to close and the context that starts the store activity.
     */
    public final Write_ActivityTag activity;

    public MarketDialogListener(Write_ActivityTag activity, int clickType) {
        this.mode = clickType;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Every branch ends by dismissing alert, even when the store page cannot be opened.
        switch (this.mode) {
            case 0:
                // open Google Play — plugin
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=com.example.expertplugin"));
                    activity.startActivity(marketIntent);
                } catch (Exception ignored) {
                }
                activity.alert.dismiss();
                break;

            // Modes 1, 3 and 5 to 9 only dismiss, exactly like default.
            case 1:
                activity.alert.dismiss();
                break;

            case 2:
                // open Google Play — pro version
                try {
                    // Same intent as mode 4; both open the pro version listing.
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("market://details?id=com.example.proversion"));
                    activity.startActivity(i);
                } catch (Exception ignored) {
                }
                activity.alert.dismiss();
                break;

            case 3:
                activity.alert.dismiss();
                break;

            case 4:
                // open Google Play — pro version
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("market://details?id=com.example.proversion"));
                    activity.startActivity(i);
                } catch (Exception ignored) {
                }
                activity.alert.dismiss();
                break;

            case 5:
                activity.alert.dismiss();
                break;

            case 6:
                activity.alert.dismiss();
                break;

            case 7:
                activity.alert.dismiss();
                break;

            case 8:
                activity.alert.dismiss();
                break;

            case 9:
                activity.alert.dismiss();
                break;

            default:
                activity.alert.dismiss();
                break;
        }
    }

}
