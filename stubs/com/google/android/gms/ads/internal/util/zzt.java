// Stand-in for the ad SDK's internal utilities (com.google.android.gms.ads.internal.util.zzt):
// opens a web page.
package com.google.android.gms.ads.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class zzt {
    public static void zzU(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
