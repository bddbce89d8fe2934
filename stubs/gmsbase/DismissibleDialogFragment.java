// Stand-in for the Play services error dialog fragment: a dialog fragment holding its dialog.
package gmsbase;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

public class DismissibleDialogFragment extends DialogFragment {
    public Dialog dialog;
}
