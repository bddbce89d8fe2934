/*
 * Dialog button handler that writes to an NFC tag through Write_tag, using one of four write
 * routines chosen by the mode set at construction. Writer and tag are captured when the listener
 * is built, so the click writes to that tag object. An IOException shows a long toast through the
 * static Write_tag.appContext and prints the stack trace. A FormatException only prints the trace,
 * with no message to the user.
 */
package app.listeners;

import android.content.DialogInterface;
import android.nfc.FormatException;
import android.nfc.Tag;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.Write_tag;

import java.io.IOException;

public final class TagWriteDialogListener implements DialogInterface.OnClickListener {

    // selects which Write_tag write method runs (0..2, anything else = writeTagBasic)
    public final int               mode;
    public final Write_tag tagWriter;
    /**
     * The tag handed over when the dialog was set up; it is only used on click.
     */
    public final Tag               tag;

    public TagWriteDialogListener(Write_tag tagWriter, Tag tag, int writeMode) {
        this.mode     = writeMode;
        this.tagWriter = tagWriter;
        this.tag      = tag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.mode) {

            case 0:
                try {
                    Write_tag.writeTagMessage(tagWriter, tag);
                } catch (IOException e) {
                    Toast.makeText(Write_tag.appContext, R.string.write_failed, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e2) {
                    e2.printStackTrace();
                }
                break;

            case 1:
                try {
                    // Mode 1 calls an instance method on the writer; the other modes call static
                    // methods that take the writer as an argument.
                    tagWriter.writeTagWithPackages(tag);
                } catch (IOException e) {
                    Toast.makeText(Write_tag.appContext, R.string.write_failed, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e2) {
                    e2.printStackTrace();
                }
                break;

            case 2:
                try {
                    Write_tag.writeTagUri(tagWriter, tag);
                } catch (IOException e) {
                    Toast.makeText(Write_tag.appContext, R.string.write_failed, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e2) {
                    e2.printStackTrace();
                }
                break;

            default:
                try {
                    Write_tag.writeTagBasic(tagWriter, tag);
                } catch (IOException e) {
                    // The basic write reports with write_failed_basic; the other three modes share
                    // write_failed.
                    Toast.makeText(Write_tag.appContext, R.string.write_failed_basic, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (FormatException e2) {
                    e2.printStackTrace();
                }
                break;
        }
    }
}
