// Stand-in for an ad SDK internal load request: the ad loader whose listener hears of a failed load.
package adload;

import com.google.android.gms.ads.internal.client.zzew;

public final class LoadRequest {
    public zzew adLoader;
}
