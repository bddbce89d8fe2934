package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvato.NFC_ReTAG.ConnectPlugin;

public final class PluginDialogListener implements DialogInterface.OnClickListener {

    // 0 = open the plugin's store page
    // 1 = close the dialog and finish
    public final int                 mode;
    public final ConnectPlugin plugin;

    public PluginDialogListener(ConnectPlugin plugin, int clickType) {
        this.mode = clickType;
        this.plugin = plugin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // open Google Play store page for the plugin
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.example.expertplugin"));
                    // The store result returns to ConnectPlugin.onActivityResult with request code
                    // 11. This branch leaves dialog open.
                    plugin.startActivityForResult(marketIntent, 11);
                } catch (Exception ignored) {
                    // Play Store not available
                }
                break;

            default:
                // cancel — close dialog and finish activity
                plugin.dialog.dismiss();
                plugin.finish();
                break;
        }
    }
}
