/*
 * Reacts to a tag editor dialog button according to a fixed mode, working on dialogs and data held
 * by the TagEdit activity. Store-page modes swallow any exception from startActivity and still
 * close menuDialog. The template mode names a new template after titleView's text, then copies
 * activities for the shared static currentCycle of TagEdit.tagId into it.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TagEdit;

/**
 * Handles dialog buttons for the tag editor. Most modes only close menuDialog. The rest also open
 * a store page or build a template.
 */
public final class TagEditDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Picks the onClick branch; 0 to 12 have cases and any other value takes the default that ends
     * the activity.
     */
    public final int mode;
    public final TagEdit edit;

    public TagEditDialogListener(TagEdit iag, int mode) {
        this.mode = mode;
        this.edit = iag;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final TagEdit ag = edit;
        switch (mode) {
            case 0:
                ag.menuDialog.dismiss();
                return;
            case 1:
                ag.menuDialog.dismiss();
                return;
            case 2:
                // The empty catch means a failed store launch gives no message; menuDialog is
                // still dismissed afterwards.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=com.example.tagapp.plugin"));
                    ag.startActivity(intent);
                } catch (Exception e) {
                }
                ag.menuDialog.dismiss();
                return;
            case 3:
                ag.menuDialog.dismiss();
                return;
            case 4:
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("market://details?id=com.example.tagapp.pro"));
                    ag.startActivity(intent2);
                } catch (Exception e2) {
                }
                ag.menuDialog.dismiss();
                return;
            case 5:
                ag.menuDialog.dismiss();
                return;
            case 6:
                try {
                    Intent intent3 = new Intent("android.intent.action.VIEW");
                    intent3.setData(Uri.parse("market://details?id=com.example.tagapp.pro"));
                    ag.startActivity(intent3);
                } catch (Exception e3) {
                }
                ag.menuDialog.dismiss();
                return;
            case 7:
                ag.menuDialog.dismiss();
                return;
            case 8:
                ag.menuDialog.dismiss();
                return;
            case 9:
                ag.menuDialog.dismiss();
                return;
            case 10:
                ag.menuDialog.dismiss();
                return;
            case 11:
                ag.menuDialog.dismiss();
                return;
            // This mode shows a toast but never dismisses menuDialog.
            case 12:
                // With a title of Kitchen the template is named Template from Tag: Kitchen; an
                // empty title still yields the prefix alone.
                String tName = "Template from Tag: " + ag.titleView.getText().toString();
                long templateId = ag.dbAdapter.insertTemplate(tName);
                // Only an id above zero counts as success; 0 or a negative id skips the copy and
                // shows the error toast.
                if (templateId > 0) {
                    // The cycle number selected in the editor is passed first, so the outcome
                    // depends on which cycle is showing when the button is pressed.
                    ag.dbAdapter.copyTemplateActivities(TagEdit.currentCycle, TagEdit.tagId, templateId);
                    Toast.makeText(ag.getApplicationContext(), R.string.template_created_from_tag, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ag.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            default:
                // The fallback closes currentDialog, not menuDialog, and then ends the activity.
                ag.currentDialog.dismiss();
                ag.finish();
                return;
        }
    }
}
