// Stand-in for the licensing library's checker under the name that a timeout uses: the same
// LicenseChecker, with the timeout's entry points.
package licensing;

import android.content.Context;

public class LicenseCheck extends LicenseChecker {
    public LicenseCheck(Context context, DeviceLimiter policy) {
        super(context, policy);
    }

    // A check that got no answer is refused like one that could not reach the server.
    public void handleConnectionError(LicenseValidation validation) {
        handleServiceConnectionError(validation);
    }

    // Ends the check; with none left, the service is released.
    public static void finish(LicenseCheck checker, LicenseValidation validation) {
        synchronized (checker) {
            checker.pendingChecks.remove(validation);
            if (checker.pendingChecks.isEmpty() && checker.service != null) {
                checker.context.unbindService(checker);
                checker.service = null;
            }
        }
    }
}
