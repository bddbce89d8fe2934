// Stand-in for the ad SDK's internal client logger (com.google.android.gms.ads.internal.util.client.zzm).
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzm {
    public static void zzk(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
