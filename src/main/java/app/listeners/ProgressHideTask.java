package app.listeners;

import com.norvato.NFC_ReTAG.PCheck_norvato;

import license.LicenseCallback;

/**
 * Hides the indeterminate progress indicator of the {@link PCheck_norvato}
 * activity.
 */
public final class ProgressHideTask implements Runnable {
    public final int mode;
    public final LicenseCallback activity;

    public ProgressHideTask(LicenseCallback activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Every mode does the same thing, and host must be a PCheck_norvato or the cast fails.
        switch (mode) {
            case 0:
            default:
                ((PCheck_norvato) activity.host).setProgressBarIndeterminateVisibility(false);
                break;
        }

    }
}
