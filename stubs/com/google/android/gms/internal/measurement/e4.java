// Stand-in for the measurement library's R8 flag class under this outside name (e4): e4.n.m is its
// shared instance, and zza loads the flags, of which the stand-in has none.
package com.google.android.gms.internal.measurement;

public final class e4 {
    public static final class n {
        public static final e4 m = new e4();
    }

    public void zza() {
    }
}
