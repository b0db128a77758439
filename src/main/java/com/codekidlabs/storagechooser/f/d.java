/*
 * Resolves color resources for the stored context and derives a translucent tint of the primary
 * color.
 */
package com.codekidlabs.storagechooser.f;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.codekidlabs.storagechooser.R;

public class d {

    private Context context;

    public d(Context context) {
        this.context = context;
    }

    public int a(int id) {
        int color = ContextCompat.getColor(context, id);
        return color;
    }

    /**
     * Replaces the alpha with 50 out of 255, about 20% opacity, and keeps the RGB channels.
     */
    public int b(int color) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, 50);
    }

    public int a() {
        return b(a(R.color.colorPrimary));
    }

}
