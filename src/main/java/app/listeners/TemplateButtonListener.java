/*
 * Handles a template screen button: mode 0 opens TemplateEdit on top of the ShowTemplate activity,
 * and any other mode finishes that activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.norvato.NFC_ReTAG.ShowTemplate;
import com.norvato.NFC_ReTAG.TemplateEdit;

public final class TemplateButtonListener implements View.OnClickListener {
    public final int mode;
    public final ShowTemplate template;

    public TemplateButtonListener(ShowTemplate showTemplate, int mode) {
        this.mode = mode;
        this.template = showTemplate;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                template.startActivity(
                    new Intent(this.template, TemplateEdit.class)
                );
                break;
            }
            // With mode 0 the activity stays open, so pressing back in the editor returns to it.
            default: this.template.finish();
        }
    }

}
