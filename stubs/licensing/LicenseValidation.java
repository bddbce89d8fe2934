// Stand-in for the licensing library's validator under the name that a timeout uses: the same
// LicenseResponseTask.
package licensing;

import policy.LicensePolicy;

public class LicenseValidation extends LicenseResponseTask {
    public LicenseValidation(DeviceLimiter policy, LicensePolicy limiter, LicenseCheckerCallback callback, int nonce,
            String packageName, String versionCode) {
        super(policy, limiter, callback, nonce, packageName, versionCode);
    }
}
