// Stand-in for the licensing library's timeout of one check: the checker and the check that timed out.
package licensing;

public final class TimeoutTask {
    public final LicenseCheck checker;
    public final LicenseValidation validation;

    public TimeoutTask(LicenseCheck checker, LicenseValidation validation) {
        this.checker = checker;
        this.validation = validation;
    }
}
