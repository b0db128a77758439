// Stand-in for the Google Mobile Ads banner view: an empty View that stores its settings and never shows or loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Does nothing: no request is made. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
