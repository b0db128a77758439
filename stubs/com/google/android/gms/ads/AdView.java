// Stand-in for the Google Mobile Ads banner view: an empty View that accepts its settings and never shows or loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: no request is made. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
