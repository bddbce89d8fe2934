/*
 * Closes one of liste's dialogs, with the branch chosen by the kind, and for some kinds also
 * finishes the liste screen. Each branch either cancels or dismisses a dialog. cancel also fires
 * that dialog's cancel listener, while dismiss does not, so the choice between them matters. Kinds
 * 9 and 10 act on the dialog that delivered the click rather than on a field of liste, and kind 9
 * also resets parameter.
 */
package app.listeners;

import android.content.DialogInterface;

import com.norvato.NFC_ReTAG.liste;

public final class ListDismissListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 22 have their own case; any other value cancels radioDialog without finishing.
     */
    public final int kind;
    public final liste list;

    public ListDismissListener(liste liste, int i) {
        this.kind = i;
        this.list = liste;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            // Most dialogs have two kinds: one closes the dialog and keeps the screen open, the
            // other also finishes liste. Examples are the default and 0 for radioDialog, 1 and 2
            // for fileDialog, and 3 and 4 for timeDialog.
            case 0: {
                liste liste = this.list;
                liste.radioDialog.cancel();
                this.list.finish();
                return;
            }
            case 1: {
                this.list.fileDialog.dismiss();
                return;
            }
            case 2: {
                liste liste = this.list;
                liste.fileDialog.dismiss();
                this.list.finish();
                return;
            }
            case 3: {
                this.list.timeDialog.cancel();
                return;
            }
            case 4: {
                liste liste = this.list;
                liste.timeDialog.cancel();
                this.list.finish();
                return;
            }
            case 5: {
                liste liste = this.list;
                liste.wifiDialog2.dismiss();
                this.list.finish();
                return;
            }
            // Kinds 5 and 6 close wifiDialog2 in the same way, with and without finishing.
            case 6: {
                this.list.wifiDialog2.dismiss();
                return;
            }
            case 7: {
                this.list.inputDialog.cancel();
                return;
            }
            case 8: {
                liste liste = this.list;
                liste.inputDialog.cancel();
                this.list.finish();
                return;
            }
            case 9: {
                // parameter is set to "-1" before the dismiss, so anything run on dismissal
                // already sees the reset value.
                this.list.parameter = "-1";
                dialogInterface.dismiss();
                return;
            }
            case 10: {
                // Closes the dialog passed to onClick, whichever one it is, and then finishes
                // liste.
                dialogInterface.dismiss();
                this.list.finish();
                return;
            }
            case 11: {
                liste liste = this.list;
                liste.choiceDialog.dismiss();
                this.list.finish();
                return;
            }
            case 12: {
                this.list.choiceDialog.dismiss();
                return;
            }
            case 13: {
                this.list.progressDialog.cancel();
                return;
            }
            case 14: {
                liste liste = this.list;
                liste.progressDialog.cancel();
                this.list.finish();
                return;
            }
            case 15: {
                liste liste = this.list;
                liste.modeDialog.dismiss();
                this.list.finish();
                return;
            }
            case 16: {
                this.list.modeDialog.dismiss();
                return;
            }
            // checkTextDialog is paired with kind 20, which also finishes. broadcastDialog is
            // handled by kinds 18 and 19.
            case 17: {
                this.list.checkTextDialog.cancel();
                return;
            }
            case 18: {
                liste liste = this.list;
                liste.broadcastDialog.dismiss();
                this.list.finish();
                return;
            }
            case 19: {
                this.list.broadcastDialog.dismiss();
                return;
            }
            case 20: {
                liste liste = this.list;
                liste.checkTextDialog.cancel();
                this.list.finish();
                return;
            }
            // Kinds 21 and 22 cancel twoFieldDialog, and 22 also finishes liste.
            case 21: {
                this.list.twoFieldDialog.cancel();
                return;
            }
            case 22: {
                liste liste = this.list;
                liste.twoFieldDialog.cancel();
                this.list.finish();
                return;
            }
            default: {
                this.list.radioDialog.cancel();
                return;
            }
        }
    }
}
