package license;

import android.app.Activity;
import android.content.Intent;

import app.listeners.ProgressHideTask;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.PCheck_norvato;

import licensing.LicenseCheckerCallback;

/**
 * Answer of the licence check for PCheck_norvato. A refusal, or an error of the check, stops the
 * progress wheel and shows the update-to-pro dialog. Granted access opens the screen that the
 * check was asked for in its place. The answer may come on another thread, so the wheel and the
 * dialog are handled on the host's UI thread.
 */
public final class LicenseCallback implements LicenseCheckerCallback {
    public final Activity host;

    public LicenseCallback(Activity host) {
        this.host = host;
    }

    @Override
    public final void allow() {
        if (host.isFinishing()) {
            return;
        }
        host.runOnUiThread(new ProgressHideTask(this, 0));
        String name = ((PCheck_norvato) host).startActivity.replace(".class", "");
        Intent intent = new Intent().setClassName(host, PCheck_norvato.class.getPackage().getName() + "." + name);
        if (name.equals("add_bluetooth_trigger") || name.equals("add_boot_trigger")) {
            // As NFC_ReTAG.openActivity opens them: the trigger handler adding a bluetooth (6) or boot (9) trigger.
            intent = new Intent(host, NFC_ReTAG_trigger_handler.class).putExtra("RETAG_TRIGGER_MODE", 1)
                    .putExtra("RETAG_TRIGGER_TYPE", name.equals("add_boot_trigger") ? 9 : 6);
        }
        host.startActivity(intent);
        host.finish();
    }

    @Override
    public final void dontAllow(int reason) {
        if (host.isFinishing()) {
            return;
        }
        host.runOnUiThread(new ProgressHideTask(this, 0));
        host.runOnUiThread(() -> host.showDialog(0));
    }

    @Override
    public final void applicationError(int errorCode) {
        dontAllow(errorCode);
    }
}
