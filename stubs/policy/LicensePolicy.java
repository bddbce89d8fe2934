// Stand-in for the licensing library's device limiter, made with a kind number. The stand-in
// server never grants a licence, so no device limit is ever consulted.
package policy;

public final class LicensePolicy {
    public LicensePolicy(int kind) {
    }
}
