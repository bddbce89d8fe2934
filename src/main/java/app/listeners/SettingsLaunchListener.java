/*
 * Handles the buttons of the handler's Bluetooth and Wi-Fi prompts. Kinds 0 and 2 first open the
 * matching system settings screen. Every kind then dismisses its dialog and finishes the handler.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;

public final class SettingsLaunchListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final NFC_ReTAG_trigger_handler handler;

    public SettingsLaunchListener(NFC_ReTAG_trigger_handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // If the settings screen cannot be started, only the stack trace is printed, and
                // the dialog is still dismissed and the handler finished.
                try {
                    this.handler.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.handler.permissionDialog.dismiss();
                this.handler.finish();
                return;
            case 1:
                this.handler.permissionDialog.dismiss();
                this.handler.finish();
                return;
            case 2:
                try {
                    this.handler.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.handler.wifiDialog.dismiss();
                this.handler.finish();
                return;
            // Any kind other than 0 to 2 acts as the Wi-Fi dialog's button that closes without
            // opening settings.
            default: {
                this.handler.wifiDialog.dismiss();
                this.handler.finish();
            }
        }
    }
}
