// Stand-in for the Google Mobile Ads SDK: initialize() does nothing and contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
