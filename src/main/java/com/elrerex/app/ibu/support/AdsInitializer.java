package com.elrerex.app.ibu.support;

import android.app.Activity;

import com.elrerex.app.ibu.util.AdvUtil;

public final class AdsInitializer {
    private AdsInitializer() {
    }

    public static final class ActivityUtil {
        private ActivityUtil() {
        }

        /**
         * Tears down the activity's banner; AdvUtil does the work.
         */
        public static void onDestroy(Activity activity) {
            AdvUtil.destroyAds(activity);
        }
    }
}
