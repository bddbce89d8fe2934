// Stand-in for the ad SDK's internal ad overlay (com.google.android.gms.ads.internal.overlay.zzm):
// the activity it runs in and its close state.
package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;

public final class zzm {
    public Activity m;
    public int H;
}
