/*
 * Reads single colour attributes from the context's theme. Both public methods go through
 * themeColor, which falls back to opaque black when the theme has no value for the attribute.
 */
package com.elrerex.app.ibu.support;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours of the current theme, as the list rows use them.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static int accentColor(Context context) {
        return themeColor(context, androidx.appcompat.R.attr.colorAccent);
    }

    public static int textColor(Context context) {
        return themeColor(context, android.R.attr.textColorPrimary);
    }

    private static int themeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, 0xFF000000);
        } finally {
            // Recycled in finally, so the TypedArray is released even when getColor throws.
            values.recycle();
        }
    }
}
