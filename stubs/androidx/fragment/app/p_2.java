// Stand-in for the R8 class under this outside name (class p_2 of androidx.fragment.app) whose G
// is run as a posted task. Its library work is not known here, so the stand-in does nothing.
package androidx.fragment.app;

public class p_2 {
    public void G() {
    }
}
