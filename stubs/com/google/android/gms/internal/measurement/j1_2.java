// Stand-in for the measurement library's R8 reference holder under this outside name (j1_2): o is
// the session controller that it refers to.
package com.google.android.gms.internal.measurement;

public final class j1_2 {
    public Object o;
}
