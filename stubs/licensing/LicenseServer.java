// Stand-in for the licensing server (the store's licence service) that the checker binds to. It
// always refuses: every check is answered NOT_LICENSED.
package licensing;

public final class LicenseServer {
    public void checkLicense(LicenseResponseTask task) {
        task.callback.dontAllow(LicenseCheckerCallback.NOT_LICENSED);
    }
}
