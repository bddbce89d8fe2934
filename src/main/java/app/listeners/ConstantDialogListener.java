/*
 * Dialog button handler whose single behavior is chosen by an integer set at construction. Mode 5
 * dismisses the DialogInterface passed to onClick. Modes 0 to 4 and every other value return
 * without doing anything, leaving the dialog to whatever the framework does for that button. It
 * holds no reference to an activity, only the mode.
 */
package app.listeners;

import android.content.DialogInterface;

public final class ConstantDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    private void ignoreClick1(DialogInterface dialog, int which) {}

    /**
     * Any int is accepted; values other than 0 to 5 take the default path.
     */
    public ConstantDialogListener(int clickType) {
        this.mode = clickType;
    }

    private void ignoreClick2(DialogInterface dialog, int which) {}

    private void ignoreClick3(DialogInterface dialog, int which) {}

    private void ignoreClick4(DialogInterface dialog, int which) {}

    private void ignoreClick5(DialogInterface dialog, int which) {}

    private void ignoreClick6(DialogInterface dialog, int which) {}

    private void ignoreClick7(DialogInterface dialog, int which) {}

    private void ignoreClick8(DialogInterface dialog, int which) { }

    private void ignoreClick9(DialogInterface dialog, int which) {}

    private void ignoreClick10(DialogInterface dialog, int which) {}

    private void ignoreClick11(DialogInterface dialog, int which) {}

    private void ignoreClick12(DialogInterface dialog, int which) {}

    private void ignoreClick13(DialogInterface dialog, int which) {}

    private void ignoreClick14(DialogInterface dialog, int which) {}

    // only mode 5 dismisses the dialog; every other mode does nothing
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 0 to 4 only break, which has the same effect as the default return.
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                // Falls through into default, whose return ends the method the same way a break
                // would.
                dialog.dismiss();
            default:
                return;

        }
    }

    private void ignoreClick15(DialogInterface dialog, int which) {}

    private void ignoreClick16(DialogInterface dialog, int which) {}

    private void ignoreClick17(DialogInterface dialog, int which) {}

    private void ignoreClick18(DialogInterface dialog, int which) {}

    private void ignoreClick19(DialogInterface dialog, int which) {}

    private void ignoreClick20(DialogInterface dialog, int which) {}
}
