/*
 * Handles a dialog button press by passing a stored context and on/off flag to
 * ReTag_Alerts.applyAlertSetting. The three-argument constructor sets mode 0 with a caller-chosen
 * flag. The two-argument one sets mode 1 with the flag fixed to false. Both modes make the same
 * call whichever button was pressed.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.norvato.NFC_ReTAG.ReTag_Alerts;

public final class AlertClickListener implements DialogInterface.OnClickListener
{
    public final ReTag_Alerts alerts;
    public final Context context;
    public final Boolean enabled;
    public final int mode;


    public AlertClickListener(ReTag_Alerts alerts, Context context, Boolean enabled)
    {
        mode = 0;
        this.alerts = alerts;
        this.context = context;
        this.enabled = enabled;
    }

    public AlertClickListener(ReTag_Alerts alerts, Context context)
    {
        mode = 1;
        this.alerts = alerts;
        this.context = context;
        // Mode 1 therefore always applies false.
        enabled = Boolean.valueOf(false);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
        default:
            break;


        case 0:
            this.alerts.applyAlertSetting(this.context, this.enabled);
            break;

        case 1:
            this.alerts.applyAlertSetting(this.context, this.enabled);
            break;
        }
    }
}
