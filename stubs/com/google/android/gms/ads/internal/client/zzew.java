// Stand-in for the ad SDK's internal ad loader (com.google.android.gms.ads.internal.client.zzew):
// holds the listener that is told when a load fails.
package com.google.android.gms.ads.internal.client;

public class zzew {
    public zzbh m;
}
