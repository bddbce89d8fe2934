/*
 * Dispatches a template editor click by mode: mode 0 sets RESULT_OK, saves the template name and
 * finishes; mode 1 shows the name dialog; any other value opens the activity list for templateId
 * after the name check.
 */
package app.listeners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TemplateEdit;

public final class TemplateEditClickListener implements View.OnClickListener {
    
    /**
     * Any value other than 0 and 1, negatives included, reaches the default branch.
     */
    public final int mode;
    public final TemplateEdit edit;

    public TemplateEditClickListener(TemplateEdit templateEdit, int mode) {
        this.mode = mode;
        this.edit = templateEdit;
    }

    public final void onClick(View v) {
        final TemplateEdit ag = edit;
        switch (mode) {
            case 0:
                // The result is set before finish so the launching activity receives RESULT_OK.
                ag.setResult(Activity.RESULT_OK);
                int cycleId = TemplateEdit.cycleId;
                ag.saveTemplateName();
                ag.finish();
                return;
            case 1:
                ag.showNameDialog();
                return;
            default:
                // Only an exactly empty name blocks the action.
                if (ag.nameText.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(ag, R.string.enter_valid_data, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                ag.openActivityList(ag.templateId, -1L);
                return;
        }
    }
}
