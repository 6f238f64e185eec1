package com.app.util;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    /** A rounded rectangle filled with fillColor and edged (1 px) with strokeColor. */
    public static GradientDrawable createRoundRect(int fillColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(1, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
