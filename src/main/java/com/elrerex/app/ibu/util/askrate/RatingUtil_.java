/*
 * Supplies RatingUtil's dependencies and moves each call onto its thread. init_ fills in the
 * preferences and the layout inflater, and fills in the activity field when the context is an
 * Activity. The dialog methods are posted to a main-looper Handler, the conditional one after 2000
 * ms. The score methods run on BackgroundExecutor, and each then calls the RatingUtil body.
 */
package com.elrerex.app.ibu.util.askrate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;

import org.androidannotations.api.BackgroundExecutor;

public final class RatingUtil_ extends RatingUtil {

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private RatingUtil_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a fresh instance; instances share state only through the preference file.
     */
    public static RatingUtil_ getInstance_(Context context) {
        return new RatingUtil_(context);
    }

    private void init_() {
        prefs = new RatingPrefs_(context_);
        mLayoutInflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // mActivity is assigned only from an Activity context; a rebind with another context type
        // keeps the previous activity.
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            Log.w("RatingUtil_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    /**
     * Re-runs init_ against the new context, which replaces prefs and the inflater.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void showRateDialogIfUserLovesApp() {
        handler_.postDelayed(new Runnable() {

            public void run() {
                RatingUtil_.super.showRateDialogIfUserLovesApp();
            }

        }, 2000);
    }

    public void showRateDialog() {
        handler_.post(new Runnable() {

            public void run() {
                RatingUtil_.super.showRateDialog();
            }

        });
    }

    public void minusScore(final int point) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    RatingUtil_.super.minusScore(point);
                } catch (Throwable e) {
                    // An exception from the score update is handed to the process-wide default
                    // handler instead of staying inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public void plusScore(final int point) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    RatingUtil_.super.plusScore(point);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
