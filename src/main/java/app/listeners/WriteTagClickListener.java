/*
 * Handles taps on the Write_tag screen. Action 0 shows a caution dialog, and the other actions
 * update the shown byte count after a payload-type radio button is tapped. Each of those sets
 * byteCount to its type's value only if its radio button is checked, then always redraws the
 * status text.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.Write_tag;

import helpers.DialogHelper;

public final class WriteTagClickListener implements View.OnClickListener {
    public final Write_tag writeTag;
    public final int action;

    public WriteTagClickListener(Write_tag writeTag, int action) {
        this.action = action;
        this.writeTag = writeTag;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                Write_tag writeTagActivity = this.writeTag;
                AlertDialog.Builder builder = new AlertDialog.Builder(writeTagActivity);
                DialogHelper.configure(builder, R.string.title_dialog, R.string.caution_text, true)
                        .setPositiveButton(R.string.yesButton, new ConstantDialogListener(17));
                // The dialog is kept on the activity, and its message view exists only after show,
                // so the text size is set last.
                writeTagActivity.pendingDialog = builder.create();
                writeTagActivity.pendingDialog.show();
                ((TextView) writeTagActivity.pendingDialog.findViewById(android.R.id.message))
                        .setTextSize(14);
                break;
            case 1:
                Write_tag writeTagBasic = this.writeTag;
                if (writeTagBasic.radioBasic.isChecked())
                    writeTagBasic.byteCount = 99;
                writeTagBasic.statusText.setText("Bytes: [" + writeTagBasic.byteCount + "]");
                break;
            case 2:
                Write_tag writeTagMessage = this.writeTag;
                if (writeTagMessage.radioMessage.isChecked())
                    writeTagMessage.byteCount = writeTagMessage.maxBytes;
                writeTagMessage.statusText.setText("Bytes: [" + writeTagMessage.byteCount + "]");
                break;
            case 3:
                Write_tag writeTagPackages = this.writeTag;
                if (writeTagPackages.radioPackages.isChecked())
                    writeTagPackages.byteCount = 12;
                writeTagPackages.statusText.setText("Bytes: [" + writeTagPackages.byteCount + "]");
                break;
            default:
                Write_tag writeTagUri = this.writeTag;
                // Reached by action 4 and by any other unlisted value; the URI type counts as 21
                // bytes.
                if (writeTagUri.radioUri.isChecked())
                    writeTagUri.byteCount = 21;
                writeTagUri.statusText.setText("Bytes: [" + writeTagUri.byteCount + "]");
        }
    }
}
