// Stand-in for the R8 LiveData under this outside name (class p_2 of androidx.lifecycle): a lock
// a, a pending value e (j when none is pending) and i, which would set the current value: the
// stand-in keeps none.
package androidx.lifecycle;

public class p_2 {
    public static final Object j = new Object();

    public final Object a = new Object();
    public volatile Object e = j;

    public void i(Object newValue) {
    }
}
