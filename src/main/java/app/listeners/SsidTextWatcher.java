/*
 * Re-checks the Wi-Fi dialog's OK button on every text change in a field it is attached to on a
 * liste screen, using the same rule as SpinnerSelectionListener. Only onTextChanged acts; the
 * other two callbacks are empty.
 */
package app.listeners;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.norvato.NFC_ReTAG.liste;

public final class SsidTextWatcher implements TextWatcher
{
    public final liste activity;


    public SsidTextWatcher(liste parent)
    {
        activity = parent;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {

    }

    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        int x = liste.cycleId;
        Log.v("NFC ReTag", "on text change ...lalelu");

        liste liste = (liste)activity;

        // Disabled unless the SSID has text and either the key is at least 8 characters or the
        // first spinner entry is chosen; an empty SSID always disables it.
        if ((liste.spinner.getSelectedItemPosition() != 0 || liste.mWifiSSID.length() <= 0) && (liste.mWifiKey.length() <= 7 || liste.mWifiSSID.length() <= 0))
        {
            Log.v("NFC ReTag", "on text change ...disable OK");
            try
            {
                // Text can change before wifiDialog2 is assigned.
                if (liste.wifiDialog2 != null)
                    liste.wifiDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.v("NFC ReTag", "on text change ...enable OK");
            try
            {
                if (liste.wifiDialog2 != null)
                    liste.wifiDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
