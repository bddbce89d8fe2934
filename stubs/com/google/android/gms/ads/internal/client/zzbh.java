// Stand-in for the ad SDK's internal ad listener (com.google.android.gms.ads.internal.client.zzbh).
package com.google.android.gms.ads.internal.client;

public interface zzbh {
    // Called when an ad failed to load, with the error code.
    void zze(int errorCode);
}
