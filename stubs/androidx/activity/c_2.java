// Stand-in for the R8 class under this outside name (class c_2 of androidx.activity) whose static
// g is run as a posted task. Its library work is not known here, so the stand-in does nothing.
package androidx.activity;

public class c_2 {
    public static void g(c_2 target) {
    }
}
