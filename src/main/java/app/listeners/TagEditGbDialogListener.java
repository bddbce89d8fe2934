/*
 * Reacts to a dialog button for the TagEdit_GB editor according to a fixed mode. Most modes close
 * currentDialog; three first try to open a store page, ignoring any exception. Mode 12 builds a
 * template named after titleText and copies activities for the static currentCycle of currentRowId
 * into it, reporting the result by toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TagEdit_GB;

public final class TagEditGbDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Chooses the onClick branch; 0 to 12 have cases, every other value closes nameDialog and
     * finishes.
     */
    public final int mode;
    public final TagEdit_GB editGb;

    public TagEditGbDialogListener(TagEdit_GB editGb, int mode) {
        this.mode = mode;
        this.editGb = editGb;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final TagEdit_GB ag = editGb;
        switch (mode) {
            case 0:
                ag.currentDialog.dismiss();
                return;
            case 1:
                ag.currentDialog.dismiss();
                return;
            case 2:
                // A failed launch is silently dropped by the empty catch, and currentDialog is
                // still closed below.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=com.example.tagapp.plugin"));
                    ag.startActivity(intent);
                } catch (Exception e) {
                }
                ag.currentDialog.dismiss();
                return;
            case 3:
                ag.currentDialog.dismiss();
                return;
            case 4:
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("market://details?id=com.example.tagapp.pro"));
                    ag.startActivity(intent2);
                } catch (Exception e2) {
                }
                ag.currentDialog.dismiss();
                return;
            case 5:
                ag.currentDialog.dismiss();
                return;
            case 6:
                try {
                    Intent intent3 = new Intent("android.intent.action.VIEW");
                    intent3.setData(Uri.parse("market://details?id=com.example.tagapp.pro"));
                    ag.startActivity(intent3);
                } catch (Exception e3) {
                }
                ag.currentDialog.dismiss();
                return;
            case 7:
                ag.currentDialog.dismiss();
                return;
            case 8:
                ag.currentDialog.dismiss();
                return;
            case 9:
                ag.currentDialog.dismiss();
                return;
            case 10:
                ag.currentDialog.dismiss();
                return;
            case 11:
                ag.currentDialog.dismiss();
                return;
            // This branch leaves every dialog open and only reports with a toast.
            case 12:
                // A title of Garage gives the name Template from Tag: Garage; an empty title
                // leaves just the prefix.
                String tName = "Template from Tag: " + ag.titleText.getText().toString();
                long templateId = ag.dbAdapter.insertTemplate(tName);
                // An id of 0 or below is treated as failure: nothing is copied and the error toast
                // is shown.
                if (templateId > 0) {
                    // Passes the cycle now selected in the editor, so a different selected cycle
                    // gives a different copy request.
                    ag.dbAdapter.copyTemplateActivities(TagEdit_GB.currentCycle, TagEdit_GB.currentRowId, templateId);
                    Toast.makeText(ag.getApplicationContext(), R.string.template_created_from_tag, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ag.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            default:
                // The fallback closes nameDialog rather than currentDialog, then finishes the
                // activity.
                ag.nameDialog.dismiss();
                ag.finish();
                return;
        }
    }
}
