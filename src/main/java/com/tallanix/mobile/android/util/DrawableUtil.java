package com.tallanix.mobile.android.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DrawableUtil {

    /** Scales the icon down to the text's line height; smaller icons keep their size. */
    public static void adjustIcon(final Drawable icon, final TextView tv) {
        final int h = Math.min(tv.getLineHeight(), icon.getIntrinsicHeight());
        final float scale = (float) h / Math.max(1, icon.getIntrinsicHeight());
        icon.setBounds(0, 0, Math.round(icon.getIntrinsicWidth() * scale), h);
    }
}
