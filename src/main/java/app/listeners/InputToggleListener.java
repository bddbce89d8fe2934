package app.listeners;

import android.text.InputType;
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
                    // Only the masking changes.
                    activity.mWifiKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    activity.mWifiKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
