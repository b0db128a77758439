/*
 * Wires RatingHelper to a Context by hand and moves its dialog calls onto the UI thread. The
 * constructor fills the injected fields through init, and each overridden method posts the
 * parent's method to the main thread: showIfDue after 2000 ms, showDialog at once.
 */
package com.elrerex.app.ibu.rating;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import org.androidannotations.api.UiThreadExecutor;

public final class UiRatingHelper
        extends RatingHelper {
    private Context context;

    /**
     * Callers build instances through create, so the fields are always filled before any other
     * method runs.
     */
    private UiRatingHelper(Context context) {
        this.context = context;
        init();
    }

    public static UiRatingHelper create(Context context) {
        return new UiRatingHelper(context);
    }

    private void init() {
        prefs = new RatingPrefs(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity is taken only from an Activity context. Given any other Context, the field
        // stays null and the dialog and store intent have no activity to use.
        if (context instanceof Activity) {
            activity = ((Activity) context);
        } else {
            Log.w("RatingUtil_",
                    "Due to Context class " + context.getClass().getSimpleName()
                            + ", the @RootContext Activity won't be populated");
        }
    }

    @Override
    public void showIfDue() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiRatingHelper.super.showIfDue();
            }
        }, 2000);
    }

    @Override
    public void showDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiRatingHelper.super.showDialog();
            }
        }, 0);
    }

}
