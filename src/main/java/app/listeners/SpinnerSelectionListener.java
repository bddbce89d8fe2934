/*
 * Reacts to a new choice in the Wi-Fi dialog's spinner on a liste screen: the first entry turns
 * the key field off and empties it, and any other entry turns it on. It then re-applies the same
 * OK-button rule as SsidTextWatcher, so the button follows both the spinner and typed text.
 */
package app.listeners;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.liste;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
    public final liste activity;


    public SpinnerSelectionListener(liste activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        liste liste = (liste)activity;

        try
        {
            if (parent.getItemAtPosition(position) != null)
                if (position == 0)
                {
                    liste.mWifiKey.setEnabled(false);
                    liste.mWifiKey.setText("");
                    liste.mWifiKey.setHint(R.string.wifi_no_key_hint);
                }
                else
                {
                    liste.mWifiKey.setEnabled(true);
                    liste.mWifiKey.setHint(R.string.wifi_key_hint);
                }
        }
        catch (Exception e)
        {
            Log.v("Error spinner add_ssid", e.getMessage(), e);
        }

        // OK is enabled only when the SSID is not empty and either the first entry is chosen or
        // the key has at least 8 characters. For example, SSID "home" with entry 2 and a
        // 7-character key stays disabled, while an 8-character key enables it. The rule reads the
        // spinner's own selection, not the position argument.
        if ((liste.spinner.getSelectedItemPosition() != 0 || liste.mWifiSSID.length() <= 0) && (liste.mWifiKey.length() <= 7 || liste.mWifiSSID.length() <= 0))
        {
            int xD = liste.cycleId;
            Log.v("NFC ReTag", "on text change ...disable OK");
            try
            {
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
            int xD = liste.cycleId;
            Log.v("NFC ReTag", "on text change ...enable OK");
            try
            {
                liste.wifiDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {

    }
}
