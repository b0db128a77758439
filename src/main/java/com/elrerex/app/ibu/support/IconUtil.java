package com.elrerex.app.ibu.support;

import android.content.Context;
import android.graphics.Color;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * Icon-font drawables for the buttons, dialogs and settings.
 */
public final class IconUtil {
    private IconUtil() {
    }

    /**
     * A white 24dp icon with the given padding, for the floating buttons.
     */
    public static IconicsDrawable createIcon(Context context, IIcon icon, int paddingDp) {
        return new IconicsDrawable(context, icon).color(Color.WHITE).sizeDp(24).paddingDp(paddingDp);
    }

    /**
     * A white 48dp icon, for the header of a dialog.
     */
    public static IconicsDrawable createDefaultIcon(Context context, IIcon icon) {
        return new IconicsDrawable(context, icon).color(Color.WHITE).sizeDp(48);
    }

    /**
     * A dark grey icon, for light backgrounds such as the settings list.
     */
    public static IconicsDrawable createDarkIcon(Context context, IIcon icon, int sizeDp, int paddingDp) {
        return new IconicsDrawable(context, icon).color(Color.DKGRAY).sizeDp(sizeDp).paddingDp(paddingDp);
    }
}
