// Stand-in for the ad SDK's internal service registry (com.google.android.gms.ads.internal.zzu).
package com.google.android.gms.ads.internal;

public final class zzu {
    // The stand-in SDK has no services to set up.
    public static void zzp() {
    }
}
