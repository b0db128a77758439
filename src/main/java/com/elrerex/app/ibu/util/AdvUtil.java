/*
 * Shows a banner ad in the activity's adview_wrapper layout once the current time passes
 * YEAR_2016_06_30, and removes it again. loadAds checks the time and then starts a thread whose
 * only job is to post loadAdvsInWrapper back to the UI thread. There an AdView is created, added
 * to the wrapper and sent a request. destroyAds destroys a single AdView child and empties the
 * wrapper, swallowing any error. main only prints a parsed time and the current time.
 */
package com.elrerex.app.ibu.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvUtil {
    /**
     * 1000 × 60 × 60 × 24 × 4 = 345,600,000 ms.
     */
    public static final long PROM_MAX_PERIOD = 1000L * 60 * 60 * 24 * 4;//4 days
    public static final long YEAR_2014_1_19 = 1390111738369L;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis in notEearlyThan2016_6.
     */
    public static final long YEAR_2016_06_30 = 1464579540000L;
    private static final String TAG = "Ad";

    public static void loadAds(Activity act) {
        if (!(stillInPrompteStage(act))) {
            final Activity a = act;
            // The view work must run on the UI thread, so the background thread only hands it back
            // through runOnUiThread.
            Thread adThread = new Thread(new Runnable() {
                public void run() {
                    final Activity act = a;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdvUtil.loadAdvsInWrapper(act, null);
                        }
                    });
                }
            });
            adThread.start();
        }
    }

    /**
     * True while the current time is before YEAR_2016_06_30; no ads are
     * loaded during that stage.
     */
    public static boolean stillInPrompteStage(Activity act) {
        long now = System.currentTimeMillis();
        boolean result = false;
        // Despite its name, notEearlyThan2016_6 is true when now is before YEAR_2016_06_30, and
        // that is the case that blocks ads.
        if (notEearlyThan2016_6(now)) {
            result = true;
            if (Logger.isDebug) {
                Logger.v(TAG, "still in promotion stage :-)");
            }
        }
        return result;
    }

    private static boolean notEearlyThan2016_6(long now) {
        // The difference is negative exactly when now is earlier than the constant.
        return now - YEAR_2016_06_30 < 0L;
    }

    public static void destroyAds(Activity act) {
        try {
            // Any Throwable is swallowed, so a missing or mistyped view never reaches the caller.
            AdvUtil.destroyAdvsInWrapper(act);
        } catch (Throwable e) {
        }
    }

    private static void destroyAdvsInWrapper(Activity act) {
        LinearLayout wrapper = (LinearLayout) act.findViewById(R.id.adview_wrapper);
        // Acts only when the wrapper holds exactly one child, the one AdView that
        // loadAdvsInWrapper adds; with zero or several children the wrapper is left as it is.
        if (wrapper != null && wrapper.getChildCount() == 1) {
            try {
                // If the child is not an AdView, the cast throws and is caught, and the views are
                // still removed below.
                AdView adView = (AdView) wrapper.getChildAt(0);
                adView.destroy();
            } catch (Throwable e) {
            }
            wrapper.removeAllViews();
        }
    }

    private static void loadAdvsInWrapper(Activity act, String keyword) {
        LinearLayout wrapper = (LinearLayout) act.findViewById(R.id.adview_wrapper);
        if (wrapper != null) {
            boolean isLicensed = false;
            if (!isLicensed) {
                AdSize size = AdvUtil.getAdSize(act);
                AdView adView = new AdView(act);
                adView.setAdSize(size);
                adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");

                wrapper.addView(adView);
                // Initiate a generic request to load it with an ad
                AdRequest.Builder abBuilder = new AdRequest.Builder();
                abBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_1");
                abBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_2");
                // loadAd starts the fetch asynchronously; the view stays in the wrapper whether or
                // not an ad arrives.
                adView.loadAd(abBuilder.build());
            } else {
                wrapper.setVisibility(View.GONE);
            }
        }
    }

    private static AdSize getAdSize(Activity act) {
        // The activity is not consulted; every caller gets the same size.
        return AdSize.SMART_BANNER;
    }

    public static void main(String args[]) {
        try {
            // The string is parsed in the JVM's default time zone, so the printed millisecond
            // value depends on that zone.
            Date theDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-05-30 11:39:00");
            System.out.println("the date = " + theDate.getTime() + ", " + theDate.toString());

            theDate = new Date();
            System.out.println("the date = " + theDate.getTime() + ", " + theDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("hello world!");
    }
}
