/*
 * Closes the dialog held by the alerts object whenever one of its buttons is clicked; the mode
 * value and the clicked button are both ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.norvato.NFC_ReTAG.ReTag_Alerts;

/**
 * Dialog button callback of {@link ReTag_Alerts}; every mode closes the dialog.
 */
public final class AlertDismissListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final ReTag_Alerts alerts;

    public AlertDismissListener(ReTag_Alerts alerts, int mode) {
        this.mode = mode;
        this.alerts = alerts;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                // Every listed mode falls through to default, so all modes reach this same
                // dismissal.
                alerts.dialog.dismiss();
                break;
        }
    }
}
