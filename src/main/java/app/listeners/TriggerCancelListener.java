/*
 * Reacts to a handler dialog being cancelled. Kind 0 uses the handler's active flag so that one
 * cancel may only set the flag instead of closing, while every other kind finishes the handler at
 * once.
 */
package app.listeners;

import android.content.DialogInterface;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;

public final class TriggerCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final NFC_ReTAG_trigger_handler handler;

    public TriggerCancelListener(NFC_ReTAG_trigger_handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // Finish only once the flag is already set; otherwise just set it
                if (this.handler.active) {
                    this.handler.finish();
                    return;
                } else {
                    // ChoiceClickListener kind 1 clears active just before cancelling
                    // pendingDialog, so if this listener is attached there, that cancel leaves the
                    // handler open.
                    this.handler.active = true;
                    return;
                }
            default:
                this.handler.finish();
                return;
        }
    }
}
