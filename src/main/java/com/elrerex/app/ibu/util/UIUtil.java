/*
 * Gives view helpers. showChildView makes one child of a parent visible, sets the others to GONE
 * and moves it to the last index. isShowingChildView checks both of those conditions, so it
 * reports what showChildView set up. getScreenSize returns the display width and height in pixels
 * as floats.
 */
package com.elrerex.app.ibu.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class UIUtil {
    public static void showChildView(final ViewGroup parent, View child) {
        // A view that is not a child gives -1, so every child is then hidden.
        int indexOfChild = parent.indexOfChild(child);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View aChild = parent.getChildAt(i);
            if (i == indexOfChild) {
                if (aChild.getVisibility() != View.VISIBLE) {
                    aChild.setVisibility(View.VISIBLE);
                }
            } else {
                if (aChild.getVisibility() != View.GONE) {
                    aChild.setVisibility(View.GONE);
                }
            }
        }
        // bringChildToFront moves the child to the last index; with three children and the target
        // at index 0, it ends at index 2. The move is skipped when it is already last.
        if (indexOfChild != parent.getChildCount() - 1) {
            parent.bringChildToFront(child);
            parent.invalidate();
        }
    }

    public static boolean isShowingChildView(final ViewGroup parent, View child) {
        int indexOfChild = parent.indexOfChild(child);
        // True only when the child is both last and VISIBLE.
        return indexOfChild == parent.getChildCount() - 1 && child.getVisibility() == View.VISIBLE;
    }

    public static float[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DisplayMetrics holds the current display size, so width and height swap when the
        // orientation changes.
        float widthPixels = dm.widthPixels;
        float heightPixels = dm.heightPixels;
        return new float[] {widthPixels, heightPixels};
    }
}
