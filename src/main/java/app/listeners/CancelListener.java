/*
 * Reacts to a dialog being cancelled. The mode given at construction chooses the behaviour, and it
 * also fixes how the untyped activity field must be cast.
 */
package app.listeners;

import android.content.DialogInterface;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.Widget_config;

import trigger.TriggerHolder;

/**
 * Dialog cancel handler. Mode 0 finishes the trigger handler activity on the
 * second cancel; any other mode closes the cursor of the widget configuration.
 */
public final class CancelListener implements android.content.DialogInterface.OnCancelListener {
    public final int mode;
    public final Object activity;

    public CancelListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0:
                // The active flag works as a cancel counter: a cancel while it is false only sets
                // it, so the activity finishes on the next cancel.
                if (((NFC_ReTAG_trigger_handler) ((TriggerHolder) activity).handler).active) {
                    ((NFC_ReTAG_trigger_handler) ((TriggerHolder) activity).handler).finish();
                } else {
                    ((NFC_ReTAG_trigger_handler) ((TriggerHolder) activity).handler).active = true;
                }
                break;

            default:
                // A null cursor is skipped, so cancelling before a cursor exists does nothing.
                if (((Widget_config) activity).cursor != null) {
                    ((Widget_config) activity).cursor.close();
                }
                break;
        }
    }

}
