package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.Write_tag;

public final class WriteTagDialogListener implements DialogInterface.OnClickListener {
    public final Write_tag writeTag;
    /**
     * The many dismiss-only codes all act the same; the code matters only for choosing a store
     * link.
     */
    public final int action;

    public WriteTagDialogListener(Write_tag writeTag, int action) {
        this.action = action;
        this.writeTag = writeTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0:
                this.writeTag.infoDialog.dismiss();
                break;
            case 1:
                this.writeTag.infoDialog.dismiss();
                break;
            case 2:
                Write_tag writeTagActivity = this.writeTag;
                try {
                    Intent OrientationIntent2 = new Intent("android.intent.action.VIEW");
                    OrientationIntent2.setData(Uri.parse("market://details?id=com.example.expertplugin"));
                    writeTagActivity.startActivity(OrientationIntent2);
                } catch (Exception ignored) {
                }
                // Dismissed after the start attempt, whether or not it succeeded.
                writeTagActivity.infoDialog.dismiss();
                break;
            case 3:
                this.writeTag.infoDialog.dismiss();
                break;
            case 4:
                Write_tag writeTagInner2 = this.writeTag;
                try {
                    Intent OrientationIntent = new Intent("android.intent.action.VIEW");
                    // Actions 4 and 6 open the same listing.
                    OrientationIntent.setData(Uri.parse("market://details?id=" + "com.example.proapp"));
                    writeTagInner2.startActivity(OrientationIntent);
                } catch (Exception ignored) {
                }
                writeTagInner2.infoDialog.dismiss();
                break;
            case 5:
                this.writeTag.infoDialog.dismiss();
                break;
            case 6:
                Write_tag writeTagInner = this.writeTag;
                try {
                    Intent OrientationIntent = new Intent("android.intent.action.VIEW");
                    OrientationIntent.setData(Uri.parse("market://details?id=" + "com.example.proapp"));
                    writeTagInner.startActivity(OrientationIntent);
                } catch (Exception ignored) {
                }
                writeTagInner.infoDialog.dismiss();
                break;
            case 7:
                this.writeTag.infoDialog.dismiss();
                break;
            case 8:
                this.writeTag.infoDialog.dismiss();
                break;
            case 9:
                this.writeTag.infoDialog.dismiss();
                break;
            default:
                this.writeTag.infoDialog.dismiss();
        }
    }
}
