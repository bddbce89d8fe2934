// Stand-in for the ad SDK's banner view (Google Mobile Ads AdView): a plain grey placeholder of
// the ad's size. It loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public final class AdView extends View {
    public AdSize adSize = new AdSize(320, 50);

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    // The size is in dp; the placeholder takes it in pixels, within what the parent allows.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthSpec),
                resolveSize((int) (adSize.height * density), heightSpec));
    }

    // Nothing is fetched: the placeholder stays as it is.
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
