// Stand-in for the licensing library's validator: one licence check, with the callback that hears
// its answer.
package licensing;

import policy.LicensePolicy;

public class LicenseResponseTask {
    public final DeviceLimiter policy;
    public final LicensePolicy limiter;
    public final LicenseCheckerCallback callback;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public LicenseResponseTask(DeviceLimiter policy, LicensePolicy limiter, LicenseCheckerCallback callback, int nonce,
            String packageName, String versionCode) {
        this.policy = policy;
        this.limiter = limiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
