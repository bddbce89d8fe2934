// Stand-in for the licensing library's timeout of one check: the checker and the check that timed out.
package licensing;

public final class TimeoutTask {
    public LicenseCheck checker;
    public LicenseValidation validation;
}
