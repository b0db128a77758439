package com.elrerex.app.ibu.support;

import android.content.Context;

import com.elrerex.app.ibu.util.UIUtil;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * The number of columns of itemLength pixels that fit the screen's width, never fewer than
     * minColumns.
     */
    public static int widthFraction(int minColumns, float itemLength, Context context) {
        float width = UIUtil.getScreenSize(context)[0];
        int columns = itemLength > 0 ? (int) (width / itemLength) : 0;
        return Math.max(minColumns, columns);
    }
}
