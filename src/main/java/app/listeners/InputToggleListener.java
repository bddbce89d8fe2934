package app.listeners;

import android.view.View;

import com.norvato.NFC_ReTAG.liste;

/**
 * View click handler of the {@link liste} activity. Mode 0 shows or hides the
 * key field's text depending on the check box; any other mode enables and
 * focuses the target field.
 */
public final class InputToggleListener implements android.view.View.OnClickListener {
    public final int mode;
    public final liste activity;

    public InputToggleListener(liste activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Password visibility toggle.
                if (activity.mWifiToggle.isChecked()) {
                    // 145 is text with the visible-password variation and 129 is text with the
                    // password variation, so only the masking changes.
                    activity.mWifiKey.setInputType(145);
                } else {
                    activity.mWifiKey.setInputType(129);
                }
                break;
            default:
                // Enabling the Target editbox.
                activity.targetField.setEnabled(true);
                activity.targetField.requestFocus();
                break;
        }
    }
}
