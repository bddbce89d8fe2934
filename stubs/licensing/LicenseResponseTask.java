// Stand-in for the licensing library's validator: one licence check, with the callback that hears
// its answer.
package licensing;

import policy.LicensePolicy;

public class LicenseResponseTask {
    public final LicenseCheckerCallback callback;

    public LicenseResponseTask(DeviceLimiter policy, LicensePolicy limiter, LicenseCheckerCallback callback, int nonce,
            String packageName, String versionCode) {
        this.callback = callback;
    }
}
