// Stand-in for the ad SDK's internal ad overlay (com.google.android.gms.ads.internal.overlay.zzm):
// the activity it runs in and its close state.
package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;

public final class zzm {
    public final Activity m;
    public int H;

    public zzm(Activity activity) {
        this.m = activity;
    }
}
