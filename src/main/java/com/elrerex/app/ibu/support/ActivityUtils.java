package com.elrerex.app.ibu.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.ibu.util.UIUtil;

/**
 * Activity and view helpers of the newer screens; showing one child of a group is UIUtil's.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Shows child and hides the group's other children.
     */
    public static void showChild(ViewGroup parent, View child) {
        UIUtil.showChildView(parent, child);
    }

    /**
     * False once the activity is finishing or destroyed, when no dialog may be shown for it.
     */
    public static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
